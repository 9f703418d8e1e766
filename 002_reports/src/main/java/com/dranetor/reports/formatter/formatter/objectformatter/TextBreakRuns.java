package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.enums.ReadingOrderType;

import java.text.Bidi;

/**
 * The bidirectional runs of a paragraph text (java.text.Bidi), or of one line of it. Run limits
 * count from the start of the text (of the line for sub-runs); a run's level is odd for right to
 * left text.
 */
final class TextBreakRuns {
	private final Bidi bidi;
	private int[] limits;
	private int[] levels;

	private TextBreakRuns(Bidi bidi) {
		this.bidi = bidi;
	}

	static TextBreakRuns create(String text, ReadingOrderType readingOrder) {
		int flags = readingOrder == ReadingOrderType.rightToLeftOrder ? Bidi.DIRECTION_RIGHT_TO_LEFT : Bidi.DIRECTION_LEFT_TO_RIGHT;
		return new TextBreakRuns(new Bidi(text, flags));
	}

	/** The runs of the characters start to end (exclusive), counted from start. */
	TextBreakRuns subRuns(int start, int end) {
		return new TextBreakRuns(bidi.createLineBidi(start, end));
	}

	void prepare() {
		int count = bidi.getRunCount();
		limits = new int[count];
		levels = new int[count];
		for (int i = 0; i < count; i++) {
			limits[i] = bidi.getRunLimit(i);
			levels[i] = bidi.getRunLevel(i);
		}
	}

	/** Where run index ends (exclusive). */
	int getRunLength(int index) {
		return limits[index];
	}

	/** The bidi level of run index. */
	int getRunOffset(int index) {
		return levels[index];
	}
}
