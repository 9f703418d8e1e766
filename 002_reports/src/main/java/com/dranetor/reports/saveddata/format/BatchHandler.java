package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.common.io.OutputStream2;
import com.dranetor.reports.common.storage.StreamOutput;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.saveddata.cache.OffsetItem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Takes the field values of saved records: putValue stores a value in the record being built,
 * at its item's offset. Records are written in order, each as its value count, then per value
 * its offset and its text (length-prefixed UTF-8; -1 for null).
 */
public class BatchHandler {
	/** The records taken so far (offset -> value, in offset order). */
	protected final List records = new ArrayList();
	/** The record being built. */
	protected Map current = new TreeMap();

	public void putValue(OffsetItem item, FieldValue value) {
		current.put(new Integer(item.getOffset()), value);
	}

	/** The value at the offset of the record taken at the index; null when there is none. */
	public FieldValue getValue(int record, int offset) {
		if (record < 0 || record >= records.size()) {
			return null;
		}
		return (FieldValue) ((Map) records.get(record)).get(new Integer(offset));
	}

	/** The values that did not fit a record; the base keeps none. */
	public int writeSpilledFields(StreamOutput sink) {
		return 0;
	}

	/** Writes the records and returns their number; ranges lists the record ranges to write (null: all). */
	public int writeRecords(StreamOutput sink, List ranges) {
		OutputStream2 out = sink.getTarget();
		writeInt(out, records.size());
		for (int r = 0; r < records.size(); r++) {
			Map record = (Map) records.get(r);
			writeInt(out, record.size());
			for (Iterator i = record.entrySet().iterator(); i.hasNext(); ) {
				Map.Entry e = (Map.Entry) i.next();
				writeInt(out, ((Integer) e.getKey()).intValue());
				Object value = e.getValue();
				if (value == null) {
					writeInt(out, -1);
				} else {
					byte[] text = value.toString().getBytes(StandardCharsets.UTF_8);
					writeInt(out, text.length);
					out.write(text);
				}
			}
		}
		return records.size();
	}

	private static void writeInt(OutputStream2 out, int value) {
		out.write(new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) });
	}
}
