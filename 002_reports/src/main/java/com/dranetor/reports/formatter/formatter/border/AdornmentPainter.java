package com.dranetor.reports.formatter.formatter.border;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.AdornmentProperties;

import java.awt.Graphics2D;

/** Paints the adornments of an object around its content: fill and shadow before the content, border lines after it. */
public class AdornmentPainter extends BorderPainter {
	public AdornmentPainter(AdornmentProperties adornment, TwipSize size) {
		super(adornment, size);
	}

	public void paintBefore(Graphics2D g) throws FormatterException {
		drawFillAndShadow(g);
	}

	public void paintAfter(Graphics2D g) throws FormatterException {
		drawBorderLines(g);
	}
}
