package com.dranetor.reports.formatter.sectionformatter.rcmwrappers;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.enums.AreaKind;
import com.dranetor.reports.dataengine.RecordSetSource;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;
import com.dranetor.reports.formatter.formatter.fcm.ModellerFactory;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSectionObject;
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

	/** Whether the record is one of the details (not a report, page or group header or footer). */
	public boolean isDetail() {
		return record.getSection() instanceof FormattedSectionObject
				&& ((FormattedSectionObject) record.getSection()).getAreaKind() == AreaKind.DETAIL;
	}

	/** The content of the record's formatted section, as a page of its own; null when nothing is shown. */
	public IFCMModeller getContent() {
		return ModellerFactory.createModeller(record.getSection(), BorderDefaults.ORIGIN, recordSource, null);
	}
}
