package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * Where an object or section was cut because it did not fit (on the page, in the section). The
 * next page continues the object from here. A boundary made for a part that itself continued an
 * earlier part carries the earlier boundary, and its offset counts from the object's top: an object
 * cut at 500 and then at 300 of its remainder continues at offset 800.
 */
public class Boundary {
	private final int cut;
	private final Boundary previous;
	private int endPosition;
	/** Blank space the continued part begins with (set by the boundaries of padded sections). */
	protected int padding;

	public Boundary(int offset) {
		this(offset, null);
	}

	public Boundary(int offset, Boundary previous) {
		this.cut = offset;
		this.previous = previous;
		this.endPosition = previous == null ? offset : previous.getOffset() + offset;
	}

	/** The position in the whole object where the next part begins. */
	public int getOffset() {
		return previous == null ? cut : previous.getOffset() + cut;
	}

	/** The height of the part this boundary cuts off (from the previous boundary). */
	public int getHeight() {
		return cut;
	}

	public int getPadding() {
		return padding;
	}

	/** Where the cut part ends; the offset unless set otherwise. */
	public int getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}

	/** How many earlier cuts this one continues (0 for the first cut of an object). */
	public int getContinuationCount() {
		return previous == null ? 0 : previous.getContinuationCount() + 1;
	}

	protected Boundary getPrevious() {
		return previous;
	}
}
