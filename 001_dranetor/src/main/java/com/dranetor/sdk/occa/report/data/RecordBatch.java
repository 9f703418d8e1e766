package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.lib.ModelList;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

/**
 * Consecutive records of a rowset; the first has the key (absolute row index) FirstRecordKey.
 */
public class RecordBatch extends ModelList<Record> {
	private int m_FirstRecordKey;

	public void setFirstRecordKey(int firstRecordKey) {
		m_FirstRecordKey = firstRecordKey;
	}

	public Record getRecord(int index) {
		return get(index);
	}

	public int getRecordCount() {
		return size();
	}

	/** A cursor on this batch at the given record index; only a read and write cursor adds records. */
	public ICursor createCursor(final CursorType type, int index) {
		return new ICursor() {
			public void addNew() throws ReportSDKException {
				if (type != CursorType.readAndWrite) {
					ReportSDKException.throwReportSDKException(-2147467259,
							SDKResourceManager.getString("Error_ReadOnlyCursor", Locale.getDefault()));
				}
				add(new Record());
			}
		};
	}
}
