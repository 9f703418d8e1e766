package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.value.FieldValue;

/** The row node a cell of a grid belongs to: a header slot with its group values. */
public class CellNode extends FormulaSlot {
	public CellNode(int level, int index, FieldValue value, FieldValue secondaryValue, FieldValue tertiaryValue) {
		super(level, index, value, secondaryValue, tertiaryValue);
	}
}
