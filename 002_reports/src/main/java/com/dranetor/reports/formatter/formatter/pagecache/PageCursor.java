package com.dranetor.reports.formatter.formatter.pagecache;

import com.dranetor.reports.dataengine.DataRequest;
import com.dranetor.reports.dataengine.RecordPosition;
import com.dranetor.reports.dataengine.RecordSetSource;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.SubreportObject;

/** Walks the formatted pages of a report: pages are numbered from 1 and formatted when first reached. */
public interface PageCursor {
	/** Moves to page pageN; the page reached (the last page when the report is shorter), 0 when it failed. */
	int moveToPage(int pageN) throws FormatterException;

	/** Moves to the next horizontal slice, or the next page after the last slice. */
	boolean moveNextHorizontalPage() throws FormatterException;

	FormattedReportPart getPage() throws FormatterException;

	RecordSetSource getRecordSource();

	/** A navigator over the pages of the subreport instance whose data starts at sourcePosition. */
	PageNavigator createSubFormatter(SubreportObject subreport, RecordPosition sourcePosition, boolean pagingEnabled, boolean pageSplitAllowed) throws FormatterException;

	/** The sub-formatter of the subreport instance the key names (on its page, at the record the page stands at). */
	PageNavigator createSubFormatter(SubreportObject subreport, com.dranetor.reports.dataengine.ObjectKey instance, boolean pagingEnabled, boolean pageSplitAllowed) throws FormatterException;

	/** A cursor over the same report with other data. */
	PageCursor withDataSource(DataRequest source) throws FormatterException;
}
