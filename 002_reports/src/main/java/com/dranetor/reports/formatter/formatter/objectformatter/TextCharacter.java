package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.Twip;
import com.dranetor.reports.common.enums.LineSpacingType;

import java.util.ArrayList;

/**
 * A laid-out line of a paragraph: its tab units, the range of paragraph characters and char
 * entries it covers, its visible width (points) and its vertical metrics (twips). The line's
 * height is the tallest unit's ascent + descent + leading; multiple line spacing scales it by
 * spacing / 65536, exact spacing replaces it. Its length (vertical extent) is the height; its
 * position is where it starts below the top of the text.
 */
public class TextCharacter {
	private final ArrayList units = new ArrayList();
	private int start;
	private int charLength;
	private int firstElementIndex;
	private int elementCount;
	private float width;
	private LineSpacingType spacingType = LineSpacingType.multiple;
	private int spacing = 65536;
	private LineList owner;
	private int offset;

	public void add(TabUnitDefinition unit) {
		units.add(unit);
	}

	public int getUnitCount() {
		return units.size();
	}

	public TabUnitDefinition getUnit(int index) {
		return (TabUnitDefinition) units.get(index);
	}

	public int getTabUnitCount() {
		return getUnitCount();
	}

	/** The unit at index, null when there is none. */
	public TabUnitDefinition getTabUnit(int index) {
		return index >= 0 && index < units.size() ? getUnit(index) : null;
	}

	public void setCharRange(int start, int length) {
		this.start = start;
		this.charLength = length;
	}

	/** Index in the paragraph text of the line's first character. */
	public int getStart() {
		return start;
	}

	/** Number of paragraph characters of the line. */
	public int getCharLength() {
		return charLength;
	}

	public void setCharEntryRange(int first, int count) {
		this.firstElementIndex = first;
		this.elementCount = count;
	}

	public int getFirstElementIndex() {
		return firstElementIndex;
	}

	public int getElementCount() {
		return elementCount;
	}

	/** The visible width of the line in points (trailing white space left out). */
	public void setWidth(float width) {
		this.width = width;
	}

	public float getWidth() {
		return width;
	}

	public void setSpacing(LineSpacingType type, int spacing) {
		this.spacingType = type;
		this.spacing = spacing;
	}

	public int getAscent() {
		float max = 0.0f;
		for (int i = 0; i < units.size(); i++) {
			max = Math.max(max, getUnit(i).getAscent());
		}
		return Twip.PointsToTwips(max);
	}

	public int getDescent() {
		float max = 0.0f;
		for (int i = 0; i < units.size(); i++) {
			max = Math.max(max, getUnit(i).getDescent() + getUnit(i).getLeading());
		}
		return Twip.PointsToTwips(max);
	}

	public int getHeight() {
		int natural = getAscent() + getDescent();
		if (spacingType == LineSpacingType.exact) {
			return spacing;
		}
		return (int) Math.round(natural * (spacing / 65536.0));
	}

	/** The vertical extent of the line in twips (its height). */
	public int getLength() {
		return getHeight();
	}

	void setOwner(LineList owner, int offset) {
		this.owner = owner;
		this.offset = offset;
	}

	/**
	 * Where the line lies below the top of the text (all paragraphs): its top, or with atBaseline
	 * its baseline.
	 */
	public int getPosition(boolean atBaseline) {
		int top = offset + (owner == null ? 0 : owner.getOffset());
		return atBaseline ? top + getAscent() : top;
	}

	public int getBaseline(boolean atBaseline) {
		return getPosition(atBaseline);
	}
}
