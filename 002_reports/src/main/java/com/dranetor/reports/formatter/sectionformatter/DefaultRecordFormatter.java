/*
 * Formats a report one record at a time for record exporters. create builds a format context from
 * the report and data request, and hasNextRecord tells whether records remain. Each nextRecord
 * advances that context, lays out the sections with no size limit and wraps the result.
 * withDataRequest and createSubreportFormatter each return a new formatter with its own context
 * and section layouts.
 */
package com.dranetor.reports.formatter.sectionformatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataRequest;
import com.dranetor.reports.dataengine.ObjectKey;
import com.dranetor.reports.dataengine.RecordSetSource;
import com.dranetor.reports.formatter.formatter.FormatterContext;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatContext;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatResult;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatState;
import com.dranetor.reports.formatter.formatter.objectformatter.PageFormatOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportObjectFormatter;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.SubreportObject;

import java.util.ArrayList;

/**
 * Formats a report record by record, not paged: each record's sections are formatted without a
 * size limit (for the record exporters).
 */
public class DefaultRecordFormatter implements RecordFormatter {
	private final ReportDefinitionView report;
	private final FormatContext context;
	/** The layouts of the report's sections, not paged. */
	private final FormatterContext layouts;

	private DefaultRecordFormatter(ReportDefinitionView report, FormatContext context) {
		this.report = report;
		this.context = context;
		// Every formatter builds its own layouts here, including those derived through
		// withDataRequest or for a subreport.
		this.layouts = new FormatterContext(report, false);
	}

	/**
	 * With the constructor private, this and the two deriving methods are the only ways to get a
	 * formatter.
	 */
	public static DefaultRecordFormatter create(ReportDefinitionView report, DataRequest request) throws FormatterException {
		return new DefaultRecordFormatter(report, ReportObjectFormatter.create(report, request, false, false));
	}

	public ReportDefinitionView getReportDefinition() {
		return report;
	}

	public RecordSetSource getRecordSource() {
		return context.getDataContext();
	}

	public boolean hasNextRecord() throws CrystalException {
		// nextRecord does not test this itself before advancing, so callers check it first.
		return context.hasMoreRecords();
	}

	/** Moves to the next record and formats its sections. */
	public FormattedRecord nextRecord() throws CrystalException {
		// Advancing comes first so the layout and formatting below use the new record's data.
		context.nextPosition();
		// TwipSize.MAX_SIZE lets the sections grow as large as they need, since records are not
		// paged; a fresh list is passed on each call so nothing carries over from the previous
		// record through it.
		FormatState state = context.createLayout(layouts, TwipSize.MAX_SIZE, true, 1, 1, null, null, false, false, new ArrayList(), false);
		// Fresh page options and a new Record wrapper on each call; the wrapper holds only the
		// format result.
		return new Record(context.format(state, new PageFormatOptions()));
	}

	public RecordFormatter withDataRequest(DataRequest request) throws CrystalException {
		// The report is shared, but the context comes from withDataOptions and the layouts are
		// rebuilt by the constructor.
		return new DefaultRecordFormatter(report, context.withDataOptions(request));
	}

	/** The subreport's records at the instance objectKey names. */
	public RecordFormatter createSubreportFormatter(SubreportObject subreport, ObjectKey objectKey, DataRequest request) throws CrystalException {
		// This changes the data source of this formatter's own context before the subreport
		// context is derived from it, so the subreport sees the instance at objectKey; the change
		// stays on this context after the call.
		context.setDataSource(objectKey);
		return new DefaultRecordFormatter(subreport.getReportDefinition(), context.createForSubreport(subreport, false).withDataOptions(request));
	}

	/** The sections formatted for one record. */
	private static final class Record implements FormattedRecord {
		private final FormatResult sections;

		Record(FormatResult sections) {
			this.sections = sections;
		}

		public FormatResult getSection() {
			return sections;
		}
	}
}
