package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.ObjectKey;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.ReportSection;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the area (column) layouts: the section instances of the data are formatted one by one
 * with the format context and placed in columns of the section's width, top to bottom, the columns
 * left to right. An object that does not fit the last column ends the page: the layout records the
 * data positions before and after that page break, and where the next page continues.
 */
abstract class AreaLayout extends SectionFormatterBase {
	private final FormatContext context;
	/** The format context under the name the grouped layouts use for it. */
	protected final FormatContext page;
	/** The index of the page (column) the layout starts at. */
	protected int startIndex;
	private final int firstIndex;
	/** The object being laid out may be cut. */
	protected boolean splitAllowed = true;
	/** The data of the object being laid out. */
	protected final ObjectData fo = new ObjectData();
	/** The objects laid out in this area in data order (columnArea) and the column being filled (currentArea). */
	protected FormattedArea columnArea;
	protected FormattedArea currentArea;
	/** What the layout returns: the area with its columns. */
	protected FormattedArea pageArea;
	/** Space between the objects of a column. */
	protected int spacing;
	/** The bottom of the column while a value is pending. */
	protected int columnBottom;
	/** The size of one column: the section's width by the height of the area. */
	protected TwipSize columnOptions;
	/** The state this layout was made with, and where the object being laid out starts. */
	protected final FormatState parentState;
	protected Boundary startBoundary;
	/** The cuts made in the objects laid out. */
	protected final CutInfo cutInfo = new CutInfo();
	/** The object being laid out is complete (not cut). */
	protected boolean isComplete = true;
	private ObjectKey currentKey;
	private ReportSection section;
	private final PageFooterSection footer = new PageFooterSection();
	private int columnX;
	private int placed;
	private boolean forcePageBreak;
	private DataPosition positionBeforePageBreak;
	private DataPosition positionAfterPageBreak;

	AreaLayout(FormatContext context, FormatState state, int startIndex) {
		super(state);
		this.context = context;
		this.page = context;
		this.startIndex = startIndex;
		this.firstIndex = startIndex;
		this.parentState = state;
		this.startBoundary = state.objectBoundary;
	}

	protected FormatContext getContext() {
		return context;
	}

	/** The section the current record is in. */
	protected ReportSection getSection() {
		return section;
	}

	protected void setCurrentKey(ObjectKey key) {
		this.currentKey = key;
	}

	/** The layout starts on a new page: nothing is laid out here. */
	public void setForcePageBreak(boolean forcePageBreak) {
		this.forcePageBreak = forcePageBreak;
	}

	public boolean hasPageBreak() {
		return forcePageBreak || positionAfterPageBreak != null;
	}

	/** The last data position laid out before the page break (null: none). */
	public DataPosition getPositionBeforePageBreak() {
		return positionBeforePageBreak;
	}

	/** The data position the next page starts with. */
	public DataPosition getPositionAfterPageBreak() {
		return positionAfterPageBreak;
	}

	protected FormattedPage getLayout() {
		return pageArea;
	}

	/**
	 * Formats the section instances of the data from the current record on and places them in the
	 * columns until the data (or the state's data range: endPosition) ends or an object does not fit
	 * the last column.
	 */
	protected void layoutContent() throws FormatterException {
		pageArea = new FormattedArea(state.objectBoundary, null);
		columnArea = pageArea;
		currentArea = pageArea;
		if (columnOptions == null) {
			columnOptions = new TwipSize(state.getWidth(), state.getSectionHeight());
		}
		if (forcePageBreak) {
			sectionFull = true;
			return;
		}
		PageFormatOptions objectOptions = new PageFormatOptions();
		while (!sectionFull && context.hasMoreRecords()) {
			DataPosition position = context.getCurrentPosition();
			if (state.endPosition != null && position.compareTo(state.endPosition) > 0) {
				// the data range of this layout (a group's container) ends here
				break;
			}
			FormattedPage object = layoutObject(position, objectOptions);
			if (sectionFull) {
				// an object placed before did not fit: this one goes on the next page as well
				if (object != null) {
					columnArea.removeChild(columnArea.getChildCount() - 1);
				}
				break;
			}
			if (object != null && !isComplete) {
				// the rest of a cut object goes on the next page
				positionBeforePageBreak = position;
				positionAfterPageBreak = position;
				layoutRemainingChildren(footer);
				sectionFull = true;
				break;
			}
			positionBeforePageBreak = position;
			context.nextPosition();
		}
		layoutRemainingChildren(footer);
		pageArea.setFormattedWidth(footer.maxWidth);
		pageArea.setFormattedHeight(footer.maxHeight);
		if (sectionFull) {
			verticalContinuation = new ReportSectionRef(footer.maxHeight, state.verticalBoundary, null);
			formattedObject = verticalContinuation;
		} else {
			sectionClosed = true;
		}
	}

	/** Formats the object at the data position and adds it to the area (it is placed when its column is laid out). */
	protected FormattedPage layoutObject(DataPosition dataSource, PageFormatOptions options) throws FormatterException {
		fo.firstValue = dataSource;
		ObjectKey key;
		try {
			section = context.getSection();
			key = new ObjectKey(dataSource.getSection(), context.getPositionPath(), context.getPageNumber());
		} catch (DataEngineException e) {
			FormatLogger.logException(e);
			throw new FormatterException(e);
		}
		FormattedPage object = createFormattedObject(key, options);
		if (object instanceof FormattedSectionObject) {
			((FormattedSectionObject) object).setDataPosition(dataSource);
		}
		if (object instanceof FormattedObject) {
			((FormattedObject) object).setInstanceKey(key);
		}
		if (object != null) {
			columnArea.addChild(object);
		}
		return object;
	}

	/** Formats the section instance of the key in the room left in the column. */
	protected FormattedPage createFormattedObject(ObjectKey key, PageFormatOptions options) throws FormatterException {
		setCurrentKey(key);
		FormatState objectState = new FormatState(state.formatterContext, new TwipSize(columnOptions.cx, columnOptions.cy - footer.currentHeight),
				state.formatted, 1, 1, startBoundary, state.verticalBoundary, state.marked, state.suppressed, state.anchors, false);
		objectState.canSplit = splitAllowed;
		options.reset();
		FormattedPage result = context.format(objectState, options);
		isComplete = options.boundary == null;
		if (!isComplete) {
			cutInfo.addCut(options.boundary, false);
			startBoundary = options.boundary;
		} else {
			startBoundary = null;
		}
		return result;
	}

	/** Lays out the grouped objects of the key through a container formatter. */
	protected FormattedPage formatContainer(ContainerFormatter formatter, PageFormatOptions options) throws FormatterException {
		FormattedPage result = formatter.format(options);
		formatter.finishFormatting();
		isComplete = !formatter.hasPageBreak();
		return result;
	}

	/** The key of a grouped layout: the object's key and the column it starts in. */
	protected LayoutKey getLayoutKey(ObjectKey key) {
		return new LayoutKey(key, getStartIndex());
	}

	/** The row of the area a grouped layout starts at: the objects already in it. */
	protected int getStartRow(LayoutKey key) {
		return columnArea == null ? 0 : columnArea.getChildCount();
	}

	/** Objects are waiting in the column to be placed. */
	protected boolean isActive() {
		return columnArea != null && placed < columnArea.getChildCount();
	}

	/** Places the objects of the column not placed yet. */
	protected void flushColumn() throws FormatterException {
		layoutRemainingChildren(footer);
	}

	/** The column the next object starts in. */
	protected int getStartIndex() {
		return firstIndex + (columnOptions == null || columnOptions.cx <= 0 ? 0 : columnX / columnOptions.cx);
	}

	/** The next object starts a new entry of the column. */
	protected void resetColumn() {
		footer.currentObject = null;
	}

	protected void layoutRemainingChildren(PageFooterSection footer) {
		for (int i = placed; i < columnArea.getChildCount() && !sectionFull; i++) {
			layoutChild(footer, i);
		}
	}

	/**
	 * Places the child at the bottom of the column; when it does not fit the remaining height it
	 * goes to the top of the next column, and when no column is left the area is full.
	 */
	protected void layoutChild(PageFooterSection footer, int index) {
		if (sectionFull || index >= columnArea.getChildCount()) {
			return;
		}
		FormattedPage child = columnArea.getChild(index);
		int height = child.getObjectHeight();
		if (!state.unlimited && footer.currentHeight > 0 && footer.currentHeight + height > columnOptions.cy) {
			if (state.widthUnlimited || columnX + 2 * columnOptions.cx <= state.getWidth()) {
				columnX += columnOptions.cx;
				footer.currentHeight = 0;
			} else {
				sectionFull = true;
				positionAfterPageBreak = child.getFirstDataSource(true);
				positionBeforePageBreak = index > 0 ? columnArea.getChild(index - 1).getLastDataSource(true) : null;
				while (columnArea.getChildCount() > index) {
					columnArea.removeChild(index);
				}
				return;
			}
		}
		placed = index + 1;
		columnArea.setOffset(child, new BorderDefaults(columnX, footer.currentHeight));
		footer.currentObject = child;
		footer.maxHeight = Math.max(footer.maxHeight, footer.currentHeight + getHeightWithOffset(footer));
		footer.maxWidth = Math.max(footer.maxWidth, columnX + child.getObjectWidth());
		footer.currentHeight = computeNextOffset(footer.currentHeight, child, index) + spacing;
	}

	/** Where the object after the child starts in the column. */
	protected int computeNextOffset(int offsetY, FormattedPage child, int index) {
		return offsetY + child.getObjectHeight();
	}

	/** The height of the object being placed. */
	protected int getHeightWithOffset(PageFooterSection footer) {
		return footer.currentObject == null ? 0 : ((FormattedPage) footer.currentObject).getObjectHeight();
	}

	/** No more objects fit after the data position. */
	protected boolean isSectionFull(DataPosition dataValue) {
		return sectionFull;
	}

	/** The data of the object being laid out: where it starts and the group path it is in. */
	protected final class ObjectData {
		private DataPosition firstValue;

		public DataPosition getFirstValue() {
			return firstValue;
		}

		public IndexPath getStartValue() throws DataEngineException {
			return context.getPositionPath();
		}
	}

	/** The boundaries objects were cut at, across and down. */
	protected static final class CutInfo {
		private final List cuts = new ArrayList();
		private final List across = new ArrayList();

		void addCut(Boundary cut, boolean isAcross) {
			(isAcross ? across : cuts).add(cut);
		}

		public Boundary getLastCut(boolean isAcross) {
			List list = isAcross ? across : cuts;
			return list.isEmpty() ? null : (Boundary) list.get(list.size() - 1);
		}
	}
}
