/*
 * Contract for report-wide options: record limits and batch sizes, the initial data context and
 * report part, the report style, null and date-time conversion, and many on/off switches for
 * querying, caching, verifying and saving data with the report.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.definition.ReportStyle;

public interface IReportOptions {
	String getInitialDataContext();
	String getInitialReportPartName();
	int getMaxNumOfRecords();
	int getNumOfBrowsingRecords();
	int getNumOfCachedBatches();
	/**
	 * Shares ReportStyle with the report definition; that enum has one constant, none.
	 */
	ReportStyle getReportStyle();
	int getRowsetBatchSize();
	/**
	 * Compares this object's content with another object, separately from equals.
	 */
	boolean hasContent(Object other);

	boolean getConvertDBNullToDefault();

	boolean getConvertOtherNullToDefault();

	boolean getEnableUseCaseInsensitiveSQLData();

	boolean getEnableUseIndexForSpeed();

	boolean getEnableAsyncQuery();

	boolean getEnableVerifyOnEveryPrint();

	boolean getEnableSelectDistinctRecords();

	boolean getShowAllHeadersOnDrillDown();

	boolean getEnableSaveDataWithReport();

	boolean getEnableSaveSummariesWithReport();

	/**
	 * Several options are write-only in this contract: the table location, CE properties refresh,
	 * error on max records, dummy data and both DOS translations have setters but no getters.
	 */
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

	/**
	 * Distinct selection has two flags: this can-select one, read and set here, and the enable one
	 * at getEnableSelectDistinctRecords.
	 */
	boolean getCanSelectDistinctRecords();

	void setCanSelectDistinctRecords(boolean canSelectDistinctRecords);

	/**
	 * Takes one of the ConvertDateTimeType constants: toString, toDate or keepDateTimeType.
	 */
	ConvertDateTimeType getConvertDateTimeType();

	void setConvertDateTimeType(ConvertDateTimeType convertDateTimeType);

	boolean getEnablePushDownGroupBy();

	void setEnablePushDownGroupBy(boolean enablePushDownGroupBy);

	void setEnableAsyncQuery(boolean enableAsyncQuery);

	void setConvertDBNullToDefault(boolean convertDBNullToDefault);

	void setConvertOtherNullToDefault(boolean convertOtherNullToDefault);

	void setEnableSaveSummariesWithReport(boolean enableSaveSummariesWithReport);

	void setEnableSelectDistinctRecords(boolean enableSelectDistinctRecords);

	void setEnableUseIndexForSpeed(boolean enableUseIndexForSpeed);

	void setEnableVerifyOnEveryPrint(boolean enableVerifyOnEveryPrint);

	void setInitialDataContext(String initialDataContext);

	void setInitialReportPartName(String initialReportPartName);

	void setReportStyle(ReportStyle reportStyle);

	void setEnableUseCaseInsensitiveSQLData(boolean enableUseCaseInsensitiveSQLData);

	void setShowAllHeadersOnDrillDown(boolean showAllHeadersOnDrillDown);
}
