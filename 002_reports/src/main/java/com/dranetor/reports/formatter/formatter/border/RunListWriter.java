package com.dranetor.reports.formatter.formatter.border;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterState;
import com.dranetor.reports.formatter.formatter.encapsulation.WriteMode;
import com.dranetor.reports.formatter.formatter.objectformatter.LineList;
import com.dranetor.reports.formatter.formatter.objectformatter.RunList;
import com.dranetor.reports.formatter.formatter.objectformatter.TextCharacter;

/**
 * Writes the laid-out runs of a text (its paragraphs) for a range of their laid-out entries (the
 * run list counts the lines of all runs one after the other), one record per run after the
 * object's own record: the first entry of the run in the range and how many, then per line its
 * first character, character count, height, ascent and descent (twips).
 */
public class RunListWriter {
	/** The record type of a written run. */
	static final int RUN_RECORD = 20;

	private final RunList runList;

	public RunListWriter(RunList runList) {
		this.runList = runList;
	}

	/** Writes the runs holding the entries first .. first + count - 1. */
	public void writeRuns(FormatterState state, ObjectWriter stream, WriteMode mode, int first, int count) throws EncapsulationException, SerializationException {
		int end = first + count;
		int runStart = 0;
		for (int i = 0; i < runList.getRunCount(); ++i) {
			LineList run = runList.getRun(i);
			int runEnd = runStart + run.getCharCount();
			if (runEnd > first && runStart < end) {
				writeRun(state, stream, run, Math.max(first, runStart) - runStart, Math.min(end, runEnd) - Math.max(first, runStart));
			}
			runStart = runEnd;
		}
	}

	private void writeRun(FormatterState state, ObjectWriter stream, LineList run, int start, int length) throws SerializationException {
		stream.startRecord(RUN_RECORD, state.getVersion(), 1);
		stream.writeInt32(start);
		stream.writeInt32(length);
		for (int i = start; i < start + length; ++i) {
			TextCharacter line = run.getRawLine(i);
			stream.writeInt32(line.getStart());
			stream.writeInt32(line.getCharLength());
			stream.writeInt32(line.getHeight());
			stream.writeInt32(line.getAscent());
			stream.writeInt32(line.getDescent());
		}
		stream.endRecord();
	}
}
