package com.dranetor.sdk.occa.report.definition;

public enum ChartStyleSubtype {
	areaPercent(0),
	areaStacked(1),
	bar(2),
	barPercent(3),
	barStacked(4),
	bubble(5),
	doughnut(6),
	doughnutMultiple(7),
	doughnutProportionalMultiple(8),
	funnel(9),
	gantt(10),
	gauge(11),
	histogram(12),
	line(13),
	linePercent(14),
	lineStacked(15),
	numericArea(16),
	numericBar(17),
	numericLine(18),
	numericdateArea(19),
	numericdateBar(20),
	numericdateLine(21),
	pie(22),
	pieMultiple(23),
	pieProportionalMultiple(24),
	radar(25),
	radarStacked(26),
	scatter(27),
	stockHighLow(28),
	stockhighLowOpenClose(29),
	threeDBar(30),
	threeDCutCorners(31),
	threeDOctagon(32),
	threeDPyramid(33),
	threeDSurface(34),
	threeDSurfaceHoneycomb(35),
	threeDSurfaceWithSides(36),
	unknown(37);

	private final int value;

	private ChartStyleSubtype(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
