package com.dranetor.reports.reportdefinition.formulafunctions.special;

import com.dranetor.reports.formulas.OperandField;

/**
 * An operand whose value the record being evaluated answers itself (the data engine's section:
 * DetailSection.getCurValue / evaluateFunction), not a field of the report.
 */
public abstract class SpecialFunction implements OperandField
{
}
