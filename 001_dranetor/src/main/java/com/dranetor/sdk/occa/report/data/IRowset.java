package com.dranetor.sdk.occa.report.data;

/**
 * A rowset's batch size and record batches, with setters for the total record count and the
 * metadata.
 */
public interface IRowset {
	int getBatchSize();
	RecordBatches getRecordBatches();
	void setTotalRecordCount(int totalRecordCount);

	void setMetaData(IRowsetMetaData metaData);
}
