package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

/**
 * Where a formula is compiled or evaluated: it gives the current value of each operand field and
 * the state of the global formula variables.
 */
public interface FormulaContext
{
    /** The current value of the field, null when it has none here. */
    FormulaValue getCurValue(OperandField field) throws FormulaException;

    FormulaState getGlobalFormulaState();
}
