package com.dranetor.reports.formatter.sectionformatter.rcmwrappers;

import com.dranetor.reports.dataengine.RecordSetSource;
import com.dranetor.reports.formatter.sectionformatter.FormattedRecord;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;

/**
 * Shows the formatted records of a report to a record exporter, one record at a time: setRecord
 * puts the next record in. Subreports met in a record are handed to the record processor; nested
 * tells whether the records are those of a subreport.
 */
public class RecordContentWrapper {
	private final ReportDefinitionView report;
	private final RecordSetSource recordSource;
	private final IRecordProcessor processor;
	private final boolean nested;
	private FormattedRecord record;

	private RecordContentWrapper(ReportDefinitionView report, RecordSetSource recordSource, IRecordProcessor processor, boolean nested) {
		this.report = report;
		this.recordSource = recordSource;
		this.processor = processor;
		this.nested = nested;
	}

	public static RecordContentWrapper create(ReportDefinitionView report, RecordSetSource recordSource, IRecordProcessor processor, boolean nested) {
		return new RecordContentWrapper(report, recordSource, processor, nested);
	}

	public void setRecord(FormattedRecord record) {
		this.record = record;
	}
}
