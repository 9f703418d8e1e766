package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.ReadingOrderType;
import com.dranetor.reports.reportdefinition.Paragraph;

import java.util.ArrayList;

/**
 * The laid-out lines of one paragraph of a text, the char entries its lines and units refer to,
 * and the paragraph's offset below the top of the text. A visible range limits getLine and
 * getLineCount to the lines shown on a page; the raw accessors (getRawLine, getChar, getCharCount)
 * always see every line. The length (vertical extent) is the sum of the line heights.
 */
public class LineList {
	private final Paragraph paragraph;
	private final ArrayList lines = new ArrayList();
	private ArrayList charEntries = new ArrayList();
	private int offset;
	private int height;
	private int firstVisible = 0;
	private int lastVisible = -1;

	public LineList(Paragraph paragraph) {
		this.paragraph = paragraph;
	}

	public void add(TextCharacter line) {
		line.setOwner(this, height);
		lines.add(line);
		height += line.getHeight();
	}

	public Paragraph getParagraph() {
		return paragraph;
	}

	public Paragraph getDefinition() {
		return paragraph;
	}

	/** Shows only the lines first to last (inclusive). */
	public void setVisibleRange(int first, int last) {
		this.firstVisible = first;
		this.lastVisible = last;
	}

	private int visibleEnd() {
		return lastVisible < 0 ? lines.size() - 1 : Math.min(lastVisible, lines.size() - 1);
	}

	public int getLineCount() {
		return Math.max(0, visibleEnd() - firstVisible + 1);
	}

	/** The line index of the visible lines. */
	public TextCharacter getLine(int index) {
		return (TextCharacter) lines.get(firstVisible + index);
	}

	public TextCharacter getRawLine(int index) {
		return (TextCharacter) lines.get(index);
	}

	public int getCharCount() {
		return lines.size();
	}

	public TextCharacter getChar(int index) {
		return getRawLine(index);
	}

	public int getHeight() {
		return height;
	}

	public int getLength() {
		return height;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

	public void setCharEntries(ArrayList charEntries) {
		this.charEntries = charEntries;
	}

	public ArrayList getCharEntries() {
		return charEntries;
	}

	public int getFirstLineIndent() {
		return paragraph.getIndentFirst();
	}

	public int getLeftIndent() {
		return paragraph.getIndentLeft();
	}

	public int getRightIndent() {
		return paragraph.getIndentRight();
	}

	public int getLineSpacing() {
		return paragraph.getLineSpacing();
	}

	public LineSpacingType getLineSpacingType() {
		return paragraph.getLineSpacingType();
	}

	public ReadingOrderType getReadingOrder() {
		return paragraph.getReadingOrder();
	}

	public int getTabStopCount() {
		return paragraph.getTabStopCount();
	}

	/** Position of tab stop index in twips. */
	public int getTabStop(int index) {
		return paragraph.getTabStop(index).getPosition();
	}

	public AlignmentType getTabStopAlignment(int index) {
		return paragraph.getTabStop(index).getAlignment();
	}

	/** True when every line was laid out in tab units. */
	public boolean hasTabUnitSupport() {
		for (int i = 0; i < lines.size(); i++) {
			if (getRawLine(i).getUnitCount() == 0) {
				return false;
			}
		}
		return true;
	}
}
