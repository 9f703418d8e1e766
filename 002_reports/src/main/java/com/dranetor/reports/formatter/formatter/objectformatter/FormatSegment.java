package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * Where a text or field object was cut across pages: the height formatted on the page before
 * (which may be set again when the cut moves), and whether the cut lies below the text, so that
 * the part continued on the next page is blank (suppressed).
 */
public class FormatSegment extends Boundary {
	private int formatHeight;
	public final boolean cutBelowText;
	public final boolean suppressed;

	public FormatSegment(int formatHeight, Boundary previous, boolean cutBelowText) {
		super(formatHeight, previous);
		this.formatHeight = formatHeight;
		this.cutBelowText = cutBelowText;
		this.suppressed = cutBelowText;
	}

	public void setFormatHeight(int formatHeight) {
		this.formatHeight = formatHeight;
	}

	public int getOffset() {
		return getPrevious() == null ? formatHeight : getPrevious().getOffset() + formatHeight;
	}
}
