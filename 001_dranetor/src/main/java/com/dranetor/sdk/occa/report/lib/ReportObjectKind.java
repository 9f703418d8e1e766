/*
 * Kinds of report objects, each with a fixed int code that value() returns.
 */
package com.dranetor.sdk.occa.report.lib;

public enum ReportObjectKind {
	field(1),
	text(2),
	line(3),
	box(4),
	subreport(5),
	picture(6),
	chart(7),
	crosstab(8),
	blobField(9),
	fieldHeading(12);

	private final int value;

	private ReportObjectKind(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
