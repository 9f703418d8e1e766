/*
 * Kinds of hyperlink target, each with an explicit int code from value().
 */
package com.dranetor.sdk.occa.report.definition;

public enum HyperlinkType {
	website(0),
	email(1),
	html(2),
	crystalReport(3),
	websiteFieldValue(4),
	emailFieldValue(5),
	undefined(6),
	drilldown(7),
	reportObject(8),
	/**
	 * No constant has code 9, so from here on value() is one more than ordinal().
	 */
	reportObjectDisabled(10),
	reportObjectAbsolute(11),
	reportObjectRelative(12);

	private final int value;

	private HyperlinkType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
