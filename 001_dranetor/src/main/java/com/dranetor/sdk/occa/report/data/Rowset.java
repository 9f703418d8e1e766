package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * Holds a rowset's data: the batch size, the list of record batches, the metadata and the total
 * record count. The batch list starts empty, and the metadata and total count are set here but
 * never read in this class.
 */
public class Rowset extends ModelObject implements IRowset {
	/** The number of records a batch holds. */
	private int m_BatchSize = 100;
	private IRowsetMetaData m_MetaData;
	private RecordBatches m_RecordBatches = new RecordBatches();
	private int m_TotalRecordCount;

	public int getBatchSize() {
		return m_BatchSize;
	}

	public RecordBatches getRecordBatches() {
		return m_RecordBatches;
	}

	public void setTotalRecordCount(int totalRecordCount) {
		m_TotalRecordCount = totalRecordCount;
	}

	public void setMetaData(IRowsetMetaData metaData) {
		m_MetaData = metaData;
	}
}
