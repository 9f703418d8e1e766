package com.dranetor.sdk.occa.report.definition;

public enum ChartStyleSubtype {
	areaPercent(21),
	areaStacked(20),
	bar(0),
	barPercent(2),
	barStacked(1),
	bubble(90),
	doughnut(40),
	doughnutMultiple(41),
	doughnutProportionalMultiple(42),
	funnel(150),
	gantt(140),
	gauge(120),
	histogram(130),
	line(10),
	linePercent(12),
	lineStacked(11),
	numericArea(112),
	numericBar(110),
	numericLine(111),
	numericdateArea(115),
	numericdateBar(113),
	numericdateLine(114),
	pie(30),
	pieMultiple(32),
	pieProportionalMultiple(33),
	radar(80),
	radarStacked(81),
	scatter(70),
	stockHighLow(100),
	stockhighLowOpenClose(101),
	threeDBar(50),
	threeDCutCorners(53),
	threeDOctagon(52),
	threeDPyramid(51),
	threeDSurface(60),
	threeDSurfaceHoneycomb(62),
	threeDSurfaceWithSides(61),
	unknown(37);

	/**
	 * Constants are declared alphabetically, so ordinal() differs from this code: areaPercent has
	 * ordinal 0 but value 21.
	 */
	private final int value;

	private ChartStyleSubtype(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
