/*
 * Keys for ObjectFormat condition formulas; each value(), 0 to 7 in declaration order, is also the
 * slot index in ObjectFormatConditionFormulas.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public enum ObjectFormatConditionFormulaType implements ConditionFormulaType {
	cssClass(0),
	enableCanGrow(1),
	enableCloseAtPageBreak(2),
	enableKeepTogether(3),
	enableSuppress(4),
	horizontalAlignment(5),
	hyperlink(6),
	toolTipText(7);

	private final int value;

	private ObjectFormatConditionFormulaType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
