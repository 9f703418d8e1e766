package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.RowKey;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.SectionCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the formatters that fill one section with the rows that belong to it
 * (PagingSectionFormatter): the format context the rows are formatted with, the area the
 * formatted rows are collected in, the state a row is formatted in, and where the last row ended.
 * layoutContent formats the rows of the data one after the other while they belong to the section;
 * a row that does not fit the remaining height moves to the next page (it is kept as the pending
 * row) unless it was cut and may be split.
 */
abstract class SectionFormatter extends SectionFormatterBase {
	/** Formats the rows. */
	protected final FormatContext parentFormatter;
	/** The index of the page the section starts on. */
	protected final int startPageIndex;
	/** The area the formatted rows are collected in. */
	protected AreaObject areaInProgress;
	/** The state a row is formatted in (made on the first row, set again for each row). */
	protected FormatState childState;
	/** Where the next row starts in the area. */
	protected int currentBottom;
	/** The size a row may take when nothing limits it otherwise. */
	protected TwipSize defaultSize;
	/** Space between the rows. */
	protected int lineSpacing;
	/** A row was handed to this section. */
	protected boolean rowSubmitted;
	/** The row did not fit and goes on unchanged (to the next page). */
	protected boolean passThrough;
	/** The rows formatted into the section, and the one that moved to the next page. */
	protected final RowList accumulatedSections = new RowList();

	SectionFormatter(FormatContext parentFormatter, FormatState state, int startPageIndex) {
		super(state);
		this.parentFormatter = parentFormatter;
		this.startPageIndex = startPageIndex;
	}

	/** The report the section belongs to. */
	protected ReportDefinitionView getReportDefinition() {
		return parentFormatter.getDocument();
	}

	/** Formats the rows of the section, one record after the other, while they fit. */
	protected void layoutContent() throws FormatterException {
		PageFormatOptions options = new PageFormatOptions();
		PageFooterSection footer = new PageFooterSection();
		if (defaultSize == null) {
			defaultSize = getDefaultSize();
		}
		while (parentFormatter.hasMoreRecords()) {
			RowKey rowKey = getCurrentRow();
			if (!isDataForSection(rowKey)) {
				break;
			}
			int count = areaInProgress.getChildCount();
			passThrough = false;
			options.reset();
			FormattedObject row = formatRow(rowKey, options);
			if (row instanceof FormattedSectionObject) {
				((FormattedSectionObject) row).setDataPosition(parentFormatter.getCurrentPosition());
			}
			accumulate(footer);
			if (row != null && (passThrough || !state.unlimited && footer.maxHeight > defaultSize.cy)
					&& !(canSplit(row) && options.boundary != null) && accumulatedSections.getCount() > 0) {
				// the row does not fit: it moves to the next page
				while (areaInProgress.getChildCount() > count) {
					areaInProgress.removeChild(count);
				}
				accumulate(footer);
				accumulatedSections.pending = rowKey;
				sectionFull = true;
				verticalContinuation = new SectionBounds(footer.maxHeight, state.verticalBoundary);
				break;
			}
			accumulatedSections.rows.add(rowKey);
			currentBottom = footer.y;
			if (options.boundary != null) {
				// the row was cut: the rest goes on the next page
				accumulatedSections.pending = rowKey;
				sectionFull = true;
				verticalContinuation = options.boundary;
				break;
			}
			parentFormatter.nextPosition();
		}
		sectionClosed = !sectionFull;
	}

	/** The row of the current record: its section, area and record number. */
	private RowKey getCurrentRow() throws FormatterException {
		DataPosition position = parentFormatter.getCurrentPosition();
		SectionCode code = position.getSection();
		AreaCode area = code.getAreaCode();
		return new RowKey(code, new RowKey.AreaKey(area, area.isGroupArea(), false),
				position.getRecordPosition().getRecordNumber(), !code.isDetailSection());
	}

	/** Formats the row in the room left in the section. */
	protected abstract FormattedObject formatRow(RowKey rowKey, PageFormatOptions options) throws FormatterException;

	/** Stacks the rows formatted and records the extents in the footer state. */
	protected abstract void accumulate(PageFooterSection footer);

	/** Page sections are formatted with the page, not in a section. */
	protected boolean supportsRow(RowKey rowKey) {
		return !rowKey.getSectionCode().isPageSection();
	}

	protected boolean isDataForSection(RowKey rowKey) throws FormatterException {
		return supportsRow(rowKey);
	}

	/** Where the first row of the page continues from (the section's continuation); null for the other rows. */
	protected SectionBounds getBounds(RowKey rowKey) {
		if (accumulatedSections.getCount() == 0 && state.verticalBoundary != null) {
			return new SectionBounds(0, state.verticalBoundary);
		}
		return null;
	}

	/** The room for a row: the default size less what the rows above took. */
	protected TwipSize getFormatSize(SectionBounds bounds) {
		if (defaultSize == null) {
			defaultSize = getDefaultSize();
		}
		if (state.unlimited) {
			return defaultSize;
		}
		return new TwipSize(defaultSize.cx, Math.max(0, defaultSize.cy - currentBottom));
	}

	/** The section is repeated on each page. */
	protected boolean isRepeating() {
		return parentFormatter.isRepeatingPage();
	}

	/** Lays the section out again from scratch. */
	protected void resetLayout() {
		while (areaInProgress.getChildCount() > 0) {
			areaInProgress.removeChild(0);
		}
		currentBottom = 0;
	}

	/** The available width by the section's height. */
	protected TwipSize getDefaultSize() {
		return new TwipSize(state.getAvailableWidth(), state.getSectionHeight());
	}

	/** A row may be cut when the state allows it and the row is not kept together. */
	protected boolean canSplit(FormattedObject obj) {
		return state.canSplit && !obj.isKeepTogether();
	}

	protected boolean canDefer(FormattedObject object) {
		return object.isDeferred();
	}

	/** The rows formatted into the section and the row carried to the next page. */
	protected static final class RowList {
		private final List rows = new ArrayList();
		private RowKey pending;

		public int getCount() {
			return rows.size();
		}

		/** The last row formatted, or the pending one when there is one and includePending. */
		public RowKey getMaxRowKey(boolean includePending) {
			if (includePending && pending != null) {
				return pending;
			}
			return rows.isEmpty() ? null : (RowKey) rows.get(rows.size() - 1);
		}

		/** The row carried over (null: none); a structural one only when includeStructural; clear takes it. */
		public RowKey getPendingRow(boolean includeStructural, boolean clear) {
			RowKey result = pending;
			if (result != null && result.isStructural() && !includeStructural) {
				return null;
			}
			if (clear) {
				pending = null;
			}
			return result;
		}
	}
}
