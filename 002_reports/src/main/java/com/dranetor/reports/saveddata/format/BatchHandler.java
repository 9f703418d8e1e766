package com.dranetor.reports.saveddata.format;
import java.util.List;

import com.dranetor.reports.common.storage.StreamOutput;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.saveddata.cache.OffsetItem;

public class BatchHandler {

	public void putValue(OffsetItem arg0, FieldValue arg1)
	{
		
	}

	public Object writeSpilledFields(StreamOutput arg0)
	{
		return null;
	}

	public Object writeRecords(StreamOutput arg0, List arg1)
	{
		return null;
	}
}
