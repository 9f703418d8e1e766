/*
 * Lists the kinds of report area and section, with invalid at 0 and the headers, detail and
 * footers at 1 to 7.
 */
package com.dranetor.sdk.occa.report.definition;

public enum AreaSectionKind {
	invalid(0),
	reportHeader(1),
	pageHeader(2),
	groupHeader(3),
	detail(4),
	groupFooter(5),
	pageFooter(6),
	reportFooter(7);

	private final int value;

	private AreaSectionKind(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
