package com.dranetor.reports.formatter.formatter.border;

import com.dranetor.reports.common.Twip;
import com.dranetor.reports.formatter.formatter.objectformatter.LineList;
import com.dranetor.reports.formatter.formatter.objectformatter.RunList;
import com.dranetor.reports.formatter.formatter.objectformatter.TabUnitDefinition;
import com.dranetor.reports.formatter.formatter.objectformatter.TextCharacter;

import java.awt.Graphics2D;
import java.awt.font.TextLayout;

/**
 * Paints the laid-out text of a text object: the lines from cutStart (counted over all paragraphs)
 * for cutLength lines, the first of them at the top of the object. Each tab unit is drawn at its x
 * position on the line's baseline; a unit widened for justification is drawn justified to its
 * extent. Lines that start below the given height are not drawn.
 */
public class LayoutRenderer {
	private final RunList layout;

	public LayoutRenderer(RunList layout) {
		this.layout = layout;
	}

	/** Writes the runs of the lines this page's cut shows (cutStart, cutLength), as RunListWriter does. */
	public void encapsulate(com.dranetor.reports.formatter.formatter.encapsulation.FormatterState state, com.dranetor.reports.common.serialization.ObjectWriter writer,
			com.dranetor.reports.formatter.formatter.encapsulation.SplitMode mode, int cutStart, int cutLength)
			throws com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException, com.dranetor.reports.common.serialization.SerializationException {
		new RunListWriter(layout).writeRuns(state, writer, com.dranetor.reports.formatter.formatter.encapsulation.WriteMode.RUNS, cutStart, cutLength);
	}

	/** width and height in twips. */
	public void render(Graphics2D g, int width, int height, int cutStart, int cutLength) {
		int index = 0;
		int top = -1;
		for (int r = 0; r < layout.getRunCount(); r++) {
			LineList paragraph = layout.getRun(r);
			for (int l = 0; l < paragraph.getCharCount(); l++, index++) {
				if (index < cutStart || index >= cutStart + cutLength) {
					continue;
				}
				TextCharacter line = paragraph.getChar(l);
				if (top < 0) {
					top = line.getPosition(false);
				}
				if (line.getPosition(false) - top >= height) {
					return;
				}
				float baseline = (float) Twip.TwipsToPoints(line.getPosition(true) - top);
				for (int u = 0; u < line.getUnitCount(); u++) {
					drawUnit(g, line.getUnit(u), baseline);
				}
			}
		}
	}

	private static void drawUnit(Graphics2D g, TabUnitDefinition unit, float baseline) {
		TextLayout text = unit.getLayout();
		if (text == null || unit.getLength() == 0) {
			return;
		}
		float natural = unit.getPosition() + text.getAdvance();
		if (unit.getExtent() > natural) {
			text = text.getJustifiedLayout(unit.getExtent() - unit.getPosition());
		}
		text.draw(g, unit.getPosition(), baseline);
	}
}
