package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.Coordinate;

/**
 * A border line of a grid label or group: where it starts (position), how far before the position
 * it begins (leadingOffset), its length and the extension added when the line is extended to the
 * grid's edge, and its thickness (the line width in twips).
 */
public class DetailSection {
	public Coordinate position;
	public int leadingOffset;
	public int length;
	public int extension;
	public boolean extended;
	private final int thickness;

	public DetailSection(int thickness) {
		this.thickness = thickness;
	}

	public int getThickness() {
		return thickness;
	}
}
