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

	Object getConvertDBNullToDefault();

	Object getConvertOtherNullToDefault();

	boolean getEnableUseCaseInsensitiveSQLData();

	boolean getEnableUseIndexForSpeed();

	boolean getEnableAsyncQuery();

	boolean getEnableVerifyOnEveryPrint();

	boolean getEnableSelectDistinctRecords();

	Object getShowAllHeadersOnDrillDown();

	boolean getEnableSaveDataWithReport();

	boolean getEnableSaveSummariesWithReport();

	void setCanSetTableLocation(boolean canSetTableLocation);

	void setNumOfCachedBatches(int numOfCachedBatches);

	void setRowsetBatchSize(int rowsetBatchSize);

	void setRefreshCEProperties(boolean refreshCEProperties);

	void setErrorOnMaxNumOfRecords(boolean errorOnMaxNumOfRecords);

	void setNumOfBrowsingRecords(int numOfBrowsingRecords);

	void setMaxNumOfRecords(int maxNumOfRecords);

	void setEnableUseDummyData(boolean enableUseDummyData);

	void setEnableTranslateDOSMemos(boolean enableTranslateDOSMemos);

	void setEnableTranslateDOSStrings(boolean enableTranslateDOSStrings);

	void setEnableSaveDataWithReport(boolean enableSaveDataWithReport);
}
