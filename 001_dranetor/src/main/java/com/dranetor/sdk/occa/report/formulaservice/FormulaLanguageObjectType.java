package com.dranetor.sdk.occa.report.formulaservice;

/** Which part of the formula language a FormulaLanguageRequest asks for. */
public enum FormulaLanguageObjectType {
	function(0),
	keyword(1),
	operator(2);

	private final int value;

	private FormulaLanguageObjectType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
