/*
 * Languages a formula can be written in; SQL has code -1, and the others have 1 and 2.
 */
package com.dranetor.sdk.occa.report.data;

public enum FormulaSyntax {
	SQL(-1),
	crystal(1),
	basic(2);

	private final int value;

	private FormulaSyntax(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
