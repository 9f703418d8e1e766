/*
 * How field text is interpreted: plain, RTF or HTML, coded 0 to 2.
 */
package com.dranetor.sdk.occa.report.definition;

public enum TextFormat {
	standardText(0),
	RTFText(1),
	HTMLText(2);

	private final int value;

	private TextFormat(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
