package com.dranetor.sdk.occa.report.document;

import com.dranetor.sdk.occa.report.definition.ReportStyle;
import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ReportOptions extends ModelObject implements IReportOptions {
	private String m_InitialDataContext;
	private String m_InitialReportPartName;
	private int m_MaxNumOfRecords;
	private int m_NumOfBrowsingRecords;
	private int m_NumOfCachedBatches;
	private ReportStyle m_ReportStyle;
	private int m_RowsetBatchSize;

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
}
