package com.dranetor.reports.saveddata.format;

import com.dranetor.reports.common.io.StringCodec;

import java.util.ArrayList;
import java.util.List;

/** A batch of saved records read back: its kind (database or formula values), its records and the codec of its strings. */
public class BatchSource {
	/** What a batch holds. */
	public static final class Header {
		private final BatchKind kind;

		public Header(BatchKind kind) {
			this.kind = kind;
		}

		public BatchKind getKind() {
			return kind;
		}
	}

	private final Header header;
	private final List records = new ArrayList();
	private final StringCodec dataFlags;

	public BatchSource(BatchKind kind, StringCodec dataFlags) {
		this.header = new Header(kind);
		this.dataFlags = dataFlags;
	}

	public Header getHeader() {
		return header;
	}

	/** Adds a record's bytes at the end. */
	public void addRecord(byte[] record) {
		records.add(record);
	}

	public int getRecordCount() {
		return records.size();
	}

	/** The bytes of record i, copied into buffer when it is given and large enough. */
	public byte[] getRecord(int i, byte[] buffer) {
		byte[] record = (byte[]) records.get(i);
		if (buffer != null && buffer.length >= record.length) {
			System.arraycopy(record, 0, buffer, 0, record.length);
			return buffer;
		}
		return record;
	}

	/** How the batch's strings are decoded. */
	public StringCodec getDataFlags() {
		return dataFlags;
	}
}
