package com.dranetor.reports.saveddata.format;
import java.util.List;

import com.dranetor.reports.common.storage.StreamOutput;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.saveddata.cache.OffsetItem;

public class BatchHandler {

	// SavedRecordsManager.java:342 batch.putValue(this.createFieldItem(field), (FieldValue)fieldValues.get(i));
	public void putValue(OffsetItem arg0, FieldValue arg1)
	{
		
	}

	// SavedRecordsManager.java:1103 recordCount += savedRecordsStream.writeSpilledFields(sink);
	public Object writeSpilledFields(StreamOutput arg0)
	{
		return null;
	}

	// SavedRecordsManager.java:1106 recordCount += savedRecordsStream.writeRecords(sink, rangeList);
	public Object writeRecords(StreamOutput arg0, List arg1)
	{
		return null;
	}
}
