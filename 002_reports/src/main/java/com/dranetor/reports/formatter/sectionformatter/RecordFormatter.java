package com.dranetor.reports.formatter.sectionformatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.dataengine.DataRequest;
import com.dranetor.reports.dataengine.ObjectKey;
import com.dranetor.reports.dataengine.RecordSetSource;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.SubreportObject;

/** Formats a report record by record (for record exporters). */
public interface RecordFormatter {
	ReportDefinitionView getReportDefinition();

	RecordSetSource getRecordSource();

	boolean hasNextRecord() throws CrystalException;

	FormattedRecord nextRecord() throws CrystalException;

	/** The same formatter over other data. */
	RecordFormatter withDataRequest(DataRequest request) throws CrystalException;

	/** A formatter of the subreport instance at objectKey. */
	RecordFormatter createSubreportFormatter(SubreportObject subreport, ObjectKey objectKey, DataRequest request) throws CrystalException;
}
