/*
 * Declares no constants; it only carries the int value() form shared with the ConditionFormulaType
 * enums.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public enum PictureFormatConditionFormulaType implements ConditionFormulaType {
	;

	private final int value;

	private PictureFormatConditionFormulaType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
