/*
 * Enumerates chart style types with int codes 0 to 16 in declaration order, so each code here
 * equals the constant's ordinal.
 */
package com.dranetor.sdk.occa.report.definition;

public enum ChartStyleType {
	ThreeDRiser(0),
	ThreeDSurface(1),
	XYScatter(2),
	area(3),
	bar(4),
	bubble(5),
	doughnut(6),
	funnel(7),
	gantt(8),
	gauge(9),
	histogram(10),
	line(11),
	numeric(12),
	pie(13),
	radar(14),
	stock(15),
	unknown(16);

	private final int value;

	private ChartStyleType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
