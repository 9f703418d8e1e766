package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.Coordinate;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.formatter.formatter.export.ExportContext;
import com.dranetor.reports.formatter.formatter.export.ExportException;
import com.dranetor.reports.reportdefinition.LineFormat;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportObject2;

import java.util.ArrayList;
import java.util.List;

/**
 * A row or column of a cross-tab grid: the group format it shows, its index in the totaller,
 * its position in the grid, the cells in it (a cell is in one row and one column band) and its
 * cell size, which fixes the row's height or the column's width.
 */
public abstract class GridBand extends ObjectContainer {
	protected final GroupSection parentSection;
	protected final ReportObject2 objectDefinition;
	private final int index;
	private Coordinate position = new Coordinate(0, 0);
	private final List cells = new ArrayList();

	GridBand(FormattedSection parentSection, ReportObject2 objectDefinition, int index) {
		super(null, null);
		this.parentSection = (GroupSection) parentSection;
		this.objectDefinition = objectDefinition;
		this.index = index;
	}

	/** The band's row or column in the totaller. */
	public int getIndex() {
		return index;
	}

	/** A row of the grid (else a column). */
	public boolean isRow() {
		return isSectionLike();
	}

	/** A row band: laid out one below the other. */
	boolean isSectionLike() {
		return false;
	}

	/** A column band: laid out side by side. */
	boolean isDetailLike() {
		return false;
	}

	public Coordinate getPosition() {
		return position;
	}

	public void setTop(int top) {
		position = new Coordinate(position.x, top);
	}

	public void setLeft(int left) {
		position = new Coordinate(left, position.y);
	}

	/** The size of the band's cells: a row takes its height, a column its width. */
	public void setCellSize(TwipSize size) {
		if (isRow()) {
			setHeightRecursive(size.getHeight());
		} else {
			setWidthRecursive(size.getWidth());
		}
	}

	void setWidthRecursive(int width) {
		setWidth(width);
	}

	void setHeightRecursive(int height) {
		setHeight(height);
	}

	/** The children of a band are formatted objects. */
	public FormattedObject getChild(int index) {
		return (FormattedObject) super.getChild(index);
	}

	void addChild(FormattedObject fo) {
		addChild((FormattedPage) fo);
	}

	public void addCell(FormattedCell cell) {
		cells.add(cell);
	}

	public int getCellCount() {
		return cells.size();
	}

	/** The number of label objects the band holds (a table band's labels). */
	public int getSpan() {
		return getChildCount();
	}

	/** Where the index'th label starts along the band's axis. */
	public int getOffsetAt(int index) {
		BorderDefaults offset = getOffset(getChild(index));
		return isRow() ? offset.x : offset.y;
	}

	/** The report objects of the band's labels. */
	public List getObjects() {
		List objects = new ArrayList();
		for (int i = 0; i < getChildCount(); i++) {
			objects.add(getChild(i).getReportObject());
		}
		return objects;
	}

	/** The height of the lowest label, -1 when the band has none. */
	public int getMinHeight() {
		int min = -1;
		for (int i = 0; i < getChildCount(); i++) {
			int height = getChild(i).getHeight();
			if (min < 0 || height < min) {
				min = height;
			}
		}
		return min;
	}

	/** Padding inside the band: its border insets. */
	public int getLeadingPad() {
		return getBorderStyle().getLeft();
	}

	public int getTrailingPad() {
		return getBorderStyle().getRight();
	}

	public int getTopPad() {
		return getBorderStyle().getTop();
	}

	public int getBottomPad() {
		return getBorderStyle().getBottom();
	}

	public BorderDefaults getBounds() {
		return new BorderDefaults(position.x, position.y);
	}

	/** The group format the band shows. */
	public ReportObject2 getFormat() {
		return objectDefinition;
	}

	ReportDefinitionView getReportObjectDef() {
		return objectDefinition.getDefinitionView();
	}

	/**
	 * The separator line before this band: in the gap between the previous band's end and this
	 * band's start, across the cell area (null for the first band or without a gap).
	 */
	public DetailSection getSeparatorLine(LineFormat lineFormat) {
		GridBand previous = null;
		int count = isRow() ? parentSection.getRowCount() : parentSection.getColumnCount();
		for (int i = 0; i < count; i++) {
			GridBand band = isRow() ? parentSection.getRowSection(i) : parentSection.getColumnSection(i);
			if (band == this) {
				break;
			}
			previous = band;
		}
		if (previous == null) {
			return null;
		}
		int gap = isRow() ? position.y - (previous.position.y + previous.getHeight()) : position.x - (previous.position.x + previous.getWidth());
		if (gap <= 0) {
			return null;
		}
		DetailSection line = new DetailSection(gap);
		line.position = position;
		line.length = isRow() ? parentSection.getCellAreaWidth() : parentSection.getCellAreaHeight();
		return line;
	}

	/** Writes the band's index, position and size (the band records of the subclasses hold them). */
	public void save(ExportContext context, ObjectWriter writer) throws ExportException, SerializationException {
		writer.storeInt32(index);
		writer.storeInt32(position.x);
		writer.storeInt32(position.y);
		writer.storeInt32(getWidth());
		writer.storeInt32(getHeight());
	}
}
