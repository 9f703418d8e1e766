/*
 * Report-level settings: an initial data context and report part name, record limits and batch
 * sizes, a report style, a date-time conversion type, and boolean switches for text translation,
 * null conversion, saving data or summaries with the report, query behaviour and verification.
 * Each accessor reads or writes one field directly with no checks. Ints start at 0, booleans at
 * false and object fields at null, so an instance no one has configured has every switch off.
 * ReportDocument's IReportOptions field can hold an instance. Six boolean fields have a setter but
 * no getter in this class: the two DOS translation flags, the dummy data flag, the
 * error-on-maximum flag, the table location flag and the refresh flag.
 */
package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.definition.ReportStyle;
import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ReportOptions extends ModelObject implements IReportOptions {
	/**
	 * Both initial names start null and are stored as given, so empty strings are kept as empty
	 * rather than treated as unset.
	 */
	private String m_InitialDataContext;
	private String m_InitialReportPartName;
	/**
	 * Starts at 0. setMaxNumOfRecords stores any int, including zero or a negative value, and
	 * nothing here links this count to m_ErrorOnMaxNumOfRecords.
	 */
	private int m_MaxNumOfRecords;
	/**
	 * The browsing, cached batch and batch size counts are separate ints with no range checks and
	 * no relation enforced among them; each starts at 0.
	 */
	private int m_NumOfBrowsingRecords;
	private int m_NumOfCachedBatches;
	private ReportStyle m_ReportStyle;
	private int m_RowsetBatchSize;
	/**
	 * This flag and m_EnableTranslateDOSStrings can be set but not read back through this class.
	 */
	private boolean m_EnableTranslateDOSMemos;
	private boolean m_EnableTranslateDOSStrings;
	/**
	 * Write-only in this class: setErrorOnMaxNumOfRecords stores it and no getter returns it.
	 */
	private boolean m_ErrorOnMaxNumOfRecords;
	private boolean m_EnableUseDummyData;
	/**
	 * m_CanSetTableLocation and m_RefreshCEProperties are write-only here, like
	 * m_EnableUseDummyData above.
	 */
	private boolean m_CanSetTableLocation;
	private boolean m_RefreshCEProperties;
	/**
	 * Saving data and saving summaries are separate flags; setting one leaves the other unchanged.
	 */
	private boolean m_EnableSaveDataWithReport;
	private boolean m_EnableSaveSummariesWithReport;
	/**
	 * The two null-conversion flags are independent; each starts false and has its own getter and
	 * setter.
	 */
	private boolean m_ConvertDBNullToDefault;
	private boolean m_ShowAllHeadersOnDrillDown;
	private boolean m_EnableAsyncQuery;
	private boolean m_ConvertOtherNullToDefault;
	private boolean m_EnableUseCaseInsensitiveSQLData;
	/**
	 * m_EnableSelectDistinctRecords and m_CanSelectDistinctRecords are separate fields; setting
	 * either one leaves the other unchanged.
	 */
	private boolean m_EnableSelectDistinctRecords;
	private boolean m_EnableVerifyOnEveryPrint;
	private boolean m_EnableUseIndexForSpeed;
	private boolean m_CanSelectDistinctRecords;
	/**
	 * Null until setConvertDateTimeType is called, so callers reading it must handle null.
	 */
	private ConvertDateTimeType m_ConvertDateTimeType;
	private boolean m_EnablePushDownGroupBy;

	public String getInitialDataContext() {
		return m_InitialDataContext;
	}

	public String getInitialReportPartName() {
		return m_InitialReportPartName;
	}

	public int getMaxNumOfRecords() {
		return m_MaxNumOfRecords;
	}

	public int getNumOfBrowsingRecords() {
		return m_NumOfBrowsingRecords;
	}

	public int getNumOfCachedBatches() {
		return m_NumOfCachedBatches;
	}

	public ReportStyle getReportStyle() {
		return m_ReportStyle;
	}

	public int getRowsetBatchSize() {
		return m_RowsetBatchSize;
	}

	public void setEnableTranslateDOSStrings(boolean enableTranslateDOSStrings) {
		m_EnableTranslateDOSStrings = enableTranslateDOSStrings;
	}

	public void setEnableTranslateDOSMemos(boolean enableTranslateDOSMemos) {
		m_EnableTranslateDOSMemos = enableTranslateDOSMemos;
	}

	public void setEnableUseDummyData(boolean enableUseDummyData) {
		m_EnableUseDummyData = enableUseDummyData;
	}

	/**
	 * Stores the value as given; zero or a negative count is not rejected here.
	 */
	public void setMaxNumOfRecords(int maxNumOfRecords) {
		m_MaxNumOfRecords = maxNumOfRecords;
	}

	public void setNumOfBrowsingRecords(int numOfBrowsingRecords) {
		m_NumOfBrowsingRecords = numOfBrowsingRecords;
	}

	public void setErrorOnMaxNumOfRecords(boolean errorOnMaxNumOfRecords) {
		m_ErrorOnMaxNumOfRecords = errorOnMaxNumOfRecords;
	}

	public void setRefreshCEProperties(boolean refreshCEProperties) {
		m_RefreshCEProperties = refreshCEProperties;
	}

	/**
	 * No minimum is enforced, so a batch size of 0 is stored like any other value.
	 */
	public void setRowsetBatchSize(int rowsetBatchSize) {
		m_RowsetBatchSize = rowsetBatchSize;
	}

	public void setNumOfCachedBatches(int numOfCachedBatches) {
		m_NumOfCachedBatches = numOfCachedBatches;
	}

	public void setCanSetTableLocation(boolean canSetTableLocation) {
		m_CanSetTableLocation = canSetTableLocation;
	}

	public boolean getEnableSaveSummariesWithReport() {
		return m_EnableSaveSummariesWithReport;
	}

	public boolean getEnableSaveDataWithReport() {
		return m_EnableSaveDataWithReport;
	}

	public boolean getShowAllHeadersOnDrillDown() {
		return m_ShowAllHeadersOnDrillDown;
	}

	public boolean getConvertDBNullToDefault() {
		return m_ConvertDBNullToDefault;
	}

	public boolean getConvertOtherNullToDefault() {
		return m_ConvertOtherNullToDefault;
	}

	public boolean getEnableAsyncQuery() {
		return m_EnableAsyncQuery;
	}

	public boolean getEnableSelectDistinctRecords() {
		return m_EnableSelectDistinctRecords;
	}

	public boolean getEnableUseCaseInsensitiveSQLData() {
		return m_EnableUseCaseInsensitiveSQLData;
	}

	public boolean getEnableUseIndexForSpeed() {
		return m_EnableUseIndexForSpeed;
	}

	public boolean getEnableVerifyOnEveryPrint() {
		return m_EnableVerifyOnEveryPrint;
	}

	public void setEnableSaveDataWithReport(boolean enableSaveDataWithReport) {
		m_EnableSaveDataWithReport = enableSaveDataWithReport;
	}

	public boolean getCanSelectDistinctRecords() {
		return m_CanSelectDistinctRecords;
	}

	public void setCanSelectDistinctRecords(boolean canSelectDistinctRecords) {
		m_CanSelectDistinctRecords = canSelectDistinctRecords;
	}

	public ConvertDateTimeType getConvertDateTimeType() {
		return m_ConvertDateTimeType;
	}

	public void setConvertDateTimeType(ConvertDateTimeType convertDateTimeType) {
		m_ConvertDateTimeType = convertDateTimeType;
	}

	public boolean getEnablePushDownGroupBy() {
		return m_EnablePushDownGroupBy;
	}

	public void setEnablePushDownGroupBy(boolean enablePushDownGroupBy) {
		m_EnablePushDownGroupBy = enablePushDownGroupBy;
	}

	public void setEnableAsyncQuery(boolean enableAsyncQuery) {
		m_EnableAsyncQuery = enableAsyncQuery;
	}

	public void setConvertDBNullToDefault(boolean convertDBNullToDefault) {
		m_ConvertDBNullToDefault = convertDBNullToDefault;
	}

	public void setConvertOtherNullToDefault(boolean convertOtherNullToDefault) {
		m_ConvertOtherNullToDefault = convertOtherNullToDefault;
	}

	public void setEnableSaveSummariesWithReport(boolean enableSaveSummariesWithReport) {
		m_EnableSaveSummariesWithReport = enableSaveSummariesWithReport;
	}

	public void setEnableSelectDistinctRecords(boolean enableSelectDistinctRecords) {
		m_EnableSelectDistinctRecords = enableSelectDistinctRecords;
	}

	public void setEnableUseIndexForSpeed(boolean enableUseIndexForSpeed) {
		m_EnableUseIndexForSpeed = enableUseIndexForSpeed;
	}

	public void setEnableVerifyOnEveryPrint(boolean enableVerifyOnEveryPrint) {
		m_EnableVerifyOnEveryPrint = enableVerifyOnEveryPrint;
	}

	public void setInitialDataContext(String initialDataContext) {
		m_InitialDataContext = initialDataContext;
	}

	public void setInitialReportPartName(String initialReportPartName) {
		m_InitialReportPartName = initialReportPartName;
	}

	public void setReportStyle(ReportStyle reportStyle) {
		m_ReportStyle = reportStyle;
	}

	public void setEnableUseCaseInsensitiveSQLData(boolean enableUseCaseInsensitiveSQLData) {
		m_EnableUseCaseInsensitiveSQLData = enableUseCaseInsensitiveSQLData;
	}

	public void setShowAllHeadersOnDrillDown(boolean showAllHeadersOnDrillDown) {
		m_ShowAllHeadersOnDrillDown = showAllHeadersOnDrillDown;
	}
}
