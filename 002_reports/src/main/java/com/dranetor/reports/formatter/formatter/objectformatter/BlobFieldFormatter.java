package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataMode;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.BlobFieldObject;
import com.dranetor.reports.reportdefinition.CellRange;

/**
 * Formats a blob (binary large object) field: shown at its definition size; the result mode says
 * whether the blob value is fetched from the data or only its place is kept.
 */
class BlobFieldFormatter extends FormattedReportObject {
	BlobFieldFormatter(Boundary start, Boundary end, BlobFieldObject blobField, CellRange mergedFormat) throws FormatterException {
		super(start, end, blobField, mergedFormat);
	}

	void setResultMode(DataMode resultMode) {
		this.resultMode = resultMode;
	}
}
