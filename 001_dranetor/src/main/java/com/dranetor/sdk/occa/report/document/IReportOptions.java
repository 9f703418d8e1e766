package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.definition.ReportStyle;

public interface IReportOptions {
	String getInitialDataContext();
	String getInitialReportPartName();
	int getMaxNumOfRecords();
	int getNumOfBrowsingRecords();
	int getNumOfCachedBatches();
	ReportStyle getReportStyle();
	int getRowsetBatchSize();
	boolean hasContent(Object other);
}
