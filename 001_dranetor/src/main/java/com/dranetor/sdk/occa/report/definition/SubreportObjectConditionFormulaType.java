/*
 * Subreport captions a condition formula can set; codes 0 and 1 are the formula list slots.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public enum SubreportObjectConditionFormulaType implements ConditionFormulaType {
	onDemandCaption(0),
	previewTabCaption(1);

	private final int value;

	private SubreportObjectConditionFormulaType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
