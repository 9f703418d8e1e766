package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * A stretch of a laid-out paragraph's text that lies in one paragraph element, one tab unit and one
 * bidi run: its length in characters, the element it comes from and where in that element it
 * starts. A tab character is an entry of its own (tab true, run -1).
 */
public class CharEntry {
	public final int length;
	public final int elementIndex;
	public final int offset;
	public final boolean tab;
	/** The bidi level of the run the characters belong to (odd: right to left), -1 for a tab. */
	public final int run;

	public CharEntry(int length, int elementIndex, int offset, boolean tab, int run) {
		this.length = length;
		this.elementIndex = elementIndex;
		this.offset = offset;
		this.tab = tab;
		this.run = run;
	}
}
