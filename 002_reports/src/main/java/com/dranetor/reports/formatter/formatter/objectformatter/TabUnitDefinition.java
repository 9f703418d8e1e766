package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.enums.AlignmentType;

import java.awt.font.TextLayout;

/**
 * A unit of a laid-out line: the text between two tab stops, laid out as one TextLayout and placed
 * at an x position in points. It covers a range of the paragraph's characters (start, length) and a
 * range of the paragraph's char entries (start index, element count).
 */
public class TabUnitDefinition {
	private final TextLayout layout;
	private final float position;
	private final int start;
	private final int length;
	private final AlignmentType alignment;
	private int startIndex;
	private int elementCount;
	private float extent;

	public TabUnitDefinition(TextLayout layout, float position, int start, int length, AlignmentType alignment) {
		this.layout = layout;
		this.position = position;
		this.start = start;
		this.length = length;
		this.alignment = alignment;
		this.extent = position + (layout == null ? 0.0f : layout.getAdvance());
	}

	public TextLayout getLayout() {
		return layout;
	}

	/** The x position of the unit in points. */
	public float getPosition() {
		return position;
	}

	/** Index in the paragraph text of the unit's first character. */
	public int getStart() {
		return start;
	}

	/** Number of characters of the unit. */
	public int getLength() {
		return length;
	}

	public AlignmentType getAlignment() {
		return alignment;
	}

	public void setCharRange(int startIndex, int elementCount) {
		this.startIndex = startIndex;
		this.elementCount = elementCount;
	}

	/** Index of the unit's first char entry in the paragraph's char entries. */
	public int getStartIndex() {
		return startIndex;
	}

	public int getElementCount() {
		return elementCount;
	}

	/** The x in points the unit reaches; set to the paragraph width when a justified line is widened. */
	public void setExtent(float extent) {
		this.extent = extent;
	}

	public float getExtent() {
		return extent;
	}

	/** Ascent of the unit's text in points. */
	float getAscent() {
		return layout == null ? 0.0f : layout.getAscent();
	}

	float getDescent() {
		return layout == null ? 0.0f : layout.getDescent();
	}

	float getLeading() {
		return layout == null ? 0.0f : layout.getLeading();
	}
}
