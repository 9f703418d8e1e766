package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.Coordinate;
import com.dranetor.reports.common.Twip;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.AxisKind.AxisDirection;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A line of a cross-tab grid: the rectangle from start to end (the line's thickness is the
 * rectangle's short side) in the grid's coordinates, and the place of the grid it is drawn for.
 */
public class FormattedGridLine extends FormattedObject {
	private final Coordinate start;
	private final Coordinate end;
	private final AxisDirection direction;

	public FormattedGridLine(GroupSection grid, Coordinate start, Coordinate end, AxisDirection direction) {
		super(null, null);
		this.start = start;
		this.end = end;
		this.direction = direction;
		setSize(new com.dranetor.reports.common.TwipSize(Math.abs(end.x - start.x), Math.abs(end.y - start.y)));
	}

	public void paint(Graphics2D g, RenderContext rc) throws FormatterException {
		g.fill(new Rectangle2D.Double(Twip.TwipsToPoints(Math.min(start.x, end.x)), Twip.TwipsToPoints(Math.min(start.y, end.y)),
				Twip.TwipsToPoints(getWidth()), Twip.TwipsToPoints(getHeight())));
	}
}
