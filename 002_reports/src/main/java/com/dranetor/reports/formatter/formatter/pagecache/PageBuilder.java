package com.dranetor.reports.formatter.formatter.pagecache;

import com.dranetor.reports.common.IndexPath;
import com.dranetor.reports.common.PageMargins;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.FormatMode;
import com.dranetor.reports.dataengine.RecordPosition;
import com.dranetor.reports.dataengine.RecordRange;
import com.dranetor.reports.formatter.formatter.FormatterContext;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.objectformatter.Boundary;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatContext;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatState;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSectionObject;
import com.dranetor.reports.formatter.formatter.objectformatter.PageFormatOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.Spacer;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportSection;
import com.dranetor.reports.reportdefinition.SectionCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one page (one horizontal slice of a vertical page) of a report: the report is formatted
 * record by record from the page's start in the room inside the page margins until the page is
 * full or the data ends. It tells where the next vertical page starts (the record the content
 * was cut at), where the next horizontal slice starts (when the content is wider than the page)
 * and whether a page break was met.
 */
class PageBuilder {
	private final FormatterContext pageBreakState;
	private final FormatContext context;
	private final ObjectKey pageStart;
	private final PageStart nextStart;
	private final ObjectKey nextPageStart;
	private final boolean nested;
	private final boolean pageBreakEnabled;
	private final boolean beforePageBreak;
	private final boolean pagingEnabled;
	private final boolean pageSplitAllowed;
	private final List objects = new ArrayList();
	private boolean deferred;
	private boolean pageBreak;
	private boolean lastPage;
	private PageStart pageStartAfterBreak;
	private int contentWidth;

	PageBuilder(FormatterContext pageBreakState, FormatContext context, ObjectKey pageStart, PageStart nextStart, ObjectKey nextPageStart, boolean nested, boolean pageBreakEnabled, boolean beforePageBreak, boolean pagingEnabled, boolean pageSplitAllowed) {
		this.pageBreakState = pageBreakState;
		this.context = context;
		this.pageStart = pageStart;
		this.nextStart = nextStart;
		this.nextPageStart = nextPageStart;
		this.nested = nested;
		this.pageBreakEnabled = pageBreakEnabled;
		this.beforePageBreak = beforePageBreak;
		this.pagingEnabled = pagingEnabled;
		this.pageSplitAllowed = pageSplitAllowed;
	}

	/** The page is the last one, formatted before the page count is known. */
	void setDeferred(boolean deferred) {
		this.deferred = deferred;
	}

	/** Formats the page's content with options. */
	void setOptions(PageFormatOptions options) throws FormatterException {
		int height = getContentSize().cy - getPageSectionsHeight(false);
		int used = addPageSections(true, height);
		int above = 0;
		Boundary continued = pageStart.getPageStart().getSectionState();
		while (true) {
			// The next section instance is read, then laid out in the room left.
			if (!context.hasMoreRecords()) {
				lastPage = true;
				break;
			}
			RecordPosition position = context.nextPosition();
			options.reset();
			// The section gets the room left on the page (a section cut at the page before goes on from its cut).
			FormatState state = new FormatState(pageBreakState, new TwipSize(getContentSize().cx, pagingEnabled ? height - used : Integer.MAX_VALUE), true, 1, 1, null, null, false, false, new ArrayList(), false);
			state.topState = continued;
			continued = null;
			FormattedPage formatted = (FormattedPage) context.format(state, options);
			if (formatted instanceof FormattedSectionObject) {
				((FormattedSectionObject) formatted).setDataPosition(context.getCurrentPosition());
			}
			if (formatted != null) {
				// a section standing before the page headers in the report's areas (the report header) goes above them
				if (formatted instanceof FormattedSectionObject && isAbovePageHeaders(((FormattedSectionObject) formatted).getSectionDef()))
					objects.add(above++, formatted);
				else
					objects.add(formatted);
				used += formatted.getHeight();
				contentWidth = Math.max(contentWidth, formatted.getWidth());
			}
			RecordPosition next = formatted == null || options.boundary != null ? position : new RecordPosition(position.getRecordNumber() + 1);
			if (options.boundary != null || !options.closed || used >= height && pagingEnabled) {
				pageBreak = pageBreakEnabled && (options.closed || !pageSplitAllowed);
				// The data stands before the record the next page starts at (the cut one again when cut);
				// a cut record begins on this page, so the next page starts at its path.
				Boundary cut = formatted == null ? null : options.boundary;
				IndexPath cutPath = context.getIndexPath();
				context.setStartingPosition(new RecordRange(next, next), pageStart.getPageN());
				if (nextStart == null) {
					pageStartAfterBreak = new PageStart(next, cut != null ? cutPath : context.getIndexPath(), contentWidth > getContentSize().cx);
					pageStartAfterBreak.setPageN(pageStart.getPageN() + 1);
					pageStartAfterBreak.setSectionState(cut);
				}
				break;
			}
		}
		// The page footers go to the bottom of the page: the room left above them stays blank.
		objects.add(new Spacer(new TwipSize(0, Math.max(0, height - used))));
		addPageSections(false, getContentSize().cy - Math.max(used, height));
	}

	/** The height of the page headers (footers) of the report. */
	private int getPageSectionsHeight(boolean headers) {
		int height = 0;
		ReportDefinitionView report = context.getDocument();
		for (int i = 0; i < report.getAreaCount(); i++) {
			SectionCode code = report.getSectionAt(i).getSectionCode();
			if (code.isPageSection() && code.isHeader() == headers) {
				height += report.getSectionAt(i).getHeight();
			}
		}
		return height;
	}

	/** Whether the section comes before the page headers in the report's areas. */
	private boolean isAbovePageHeaders(ReportSection section) {
		ReportDefinitionView report = context.getDocument();
		for (int i = 0; i < report.getAreaCount(); i++) {
			if (report.getSectionAt(i) == section)
				return true;
			if (report.getSectionAt(i).getSectionCode().isMainHeader())
				return false;
		}
		return false;
	}

	/** Lays out the page headers (footers) of the report on the page, in the room left; returns their height. */
	private int addPageSections(boolean headers, int room) throws FormatterException {
		int used = 0;
		ReportDefinitionView report = context.getDocument();
		for (int i = 0; i < report.getAreaCount(); i++) {
			SectionCode code = report.getSectionAt(i).getSectionCode();
			if (code.isPageSection() && code.isHeader() == headers) {
				context.setDataSource(new com.dranetor.reports.dataengine.ObjectKey(code, IndexPath.ROOT, 0));
				PageFormatOptions options = new PageFormatOptions();
				FormatState state = new FormatState(pageBreakState, new TwipSize(getContentSize().cx, room - used), true, 1, 1, null, null, false, false, new ArrayList(), false);
				FormattedPage formatted = (FormattedPage) context.format(state, options);
				if (formatted instanceof FormattedSectionObject) {
					((FormattedSectionObject) formatted).setDataPosition(context.getCurrentPosition());
				}
				if (formatted != null) {
					objects.add(formatted);
					used += formatted.getHeight();
				}
			}
		}
		return used;
	}

	/** A page break was met on this page and none was met before it. */
	boolean isNewPageBreak() {
		return pageBreak && beforePageBreak;
	}

	/** Where the next vertical page starts; null when the data ended on this page. */
	PageStart getPageStartAfterBreak() {
		return pageStartAfterBreak;
	}

	/** Where the next horizontal slice starts; null when the content fits across the page. */
	ObjectKey getNextPageStart() {
		if (nested || contentWidth <= getContentSize().cx * pageStart.getHorizontalPageN()) {
			return null;
		}
		return new ObjectKey(pageStart.getPageStart(), pageStart.getHorizontalPageN() + 1, pageStart.getRecordPosition(), pageStart.getIndexPath());
	}

	ReportPartPage build() {
		TwipSize pageSize = context.getDocument().getPageSize();
		PageMargins margins = context.getDocument().getMargins();
		TwipSize content = getContentSize();
		ReportPartPage page = new ReportPartPage(objects, new SizeChangeEvent(margins.getLeft(), margins.getTop(), margins.getLeft() + content.cx, margins.getTop() + content.cy), true, margins, pageSize, margins, FormatMode.UNRESTRICTED);
		page.setPageNumber(pageStart.getPageN());
		page.setHorizontalPageN(pageStart.getHorizontalPageN());
		page.setLastPage(lastPage && !deferred);
		return page;
	}

	/** The room inside the page margins. */
	private TwipSize getContentSize() {
		TwipSize pageSize = context.getDocument().getPageSize();
		PageMargins margins = context.getDocument().getMargins();
		return new TwipSize(pageSize.cx - margins.getLeft() - margins.getRight(), pageSize.cy - margins.getTop() - margins.getBottom());
	}
}
