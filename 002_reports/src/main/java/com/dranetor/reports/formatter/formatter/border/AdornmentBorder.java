package com.dranetor.reports.formatter.formatter.border;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.AdornmentProperties;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

/**
 * Draws all adornments of an object (fill, shadow, border lines) before its content is painted
 * over them, and afterwards gives the graphics back the colour, paint, stroke and transform they
 * had before.
 */
public class AdornmentBorder extends BorderPainter {
	private Color color;
	private Paint paint;
	private Stroke stroke;
	private AffineTransform transform;

	public AdornmentBorder(AdornmentProperties adornment, TwipSize size) {
		super(adornment, size);
	}

	public void draw(Graphics2D g) throws FormatterException {
		color = g.getColor();
		paint = g.getPaint();
		stroke = g.getStroke();
		transform = g.getTransform();
		drawAll(g);
	}

	public void restore(Graphics2D g) {
		g.setColor(color);
		g.setPaint(paint);
		g.setStroke(stroke);
		g.setTransform(transform);
	}
}
