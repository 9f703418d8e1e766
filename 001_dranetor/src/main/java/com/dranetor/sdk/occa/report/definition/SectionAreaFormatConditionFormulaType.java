/*
 * Names the section format properties a condition formula can drive; each code is the slot index
 * the matching formula list uses.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.ConditionFormulaType;

public enum SectionAreaFormatConditionFormulaType implements ConditionFormulaType {
	backgroundColor(0),
	cssClass(1),
	enableHideForDrillDown(2),
	enableKeepTogether(3),
	enableNewPageAfter(4),
	enableNewPageBefore(5),
	enablePrintAtBottomOfPage(6),
	enableResetPageNumberAfter(7),
	enableSuppress(8),
	enableSuppressIfBlank(9),
	enableUnderlaySection(10);

	private final int value;

	private SectionAreaFormatConditionFormulaType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
