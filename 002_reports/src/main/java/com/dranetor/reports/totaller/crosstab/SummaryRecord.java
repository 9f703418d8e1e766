package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.io.ByteCodec;
import com.dranetor.reports.totaller.layout.LevelLayout;

/**
 * A summary record of a level: the first and last list entries it covers and the rows (start,
 * length) its group spans. Encoded as four 32-bit ints: first, start, length, last.
 */
public class SummaryRecord {
	/** The bytes of an encoded record. */
	static final int SIZE = 16;

	private int first;
	private int start;
	private int length;
	private int last;
	private final LevelLayout level;
	private boolean hasSecondaries;
	private boolean breakHeader;

	public SummaryRecord(int first, int start, int length, int last, LevelLayout level) {
		this.first = first;
		this.start = start;
		this.length = length;
		this.last = last;
		this.level = level;
	}

	public void set(int first, int start, int length, int last) {
		this.first = first;
		this.start = start;
		this.length = length;
		this.last = last;
		this.hasSecondaries = false;
		this.breakHeader = false;
	}

	public int getFirst() {
		return first;
	}

	public void setFirst(int first) {
		this.first = first;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	/** The number of rows of the group. */
	public int getRecordCount() {
		return length;
	}

	public int getLast() {
		return last;
	}

	public void setLast(int last) {
		this.last = last;
	}

	/** The record covers more than one list entry. */
	public boolean isSpanned() {
		return last != first;
	}

	public LevelLayout getLevel() {
		return level;
	}

	public int getDepth() {
		return level == null ? 0 : level.getLevel();
	}

	public boolean hasSecondaries() {
		return hasSecondaries;
	}

	public void setHasSecondaries(boolean hasSecondaries) {
		this.hasSecondaries = hasSecondaries;
	}

	public boolean isBreakHeader() {
		return breakHeader;
	}

	public void setBreakHeader(boolean breakHeader) {
		this.breakHeader = breakHeader;
	}

	/** Writes the record's four numbers into the first 16 bytes of the buffer. */
	public void encode(byte[] buffer) {
		ByteCodec.writeInt32(first, buffer, 0);
		ByteCodec.writeInt32(start, buffer, 4);
		ByteCodec.writeInt32(length, buffer, 8);
		ByteCodec.writeInt32(last, buffer, 12);
	}
}
