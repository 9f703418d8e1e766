package com.dranetor.reports.saveddata.state;


public class SavedDataListener {

	public Object recordCount;

	public Object batchCount;

	public Object firstBatchSize;

	public Object ordered;

	public Object streamOffsets;
}
