package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

/** A field that formulas can read: written in formula text as its formula form, e.g. "{Orders.Amount}". */
public interface OperandField
{
    String getFormulaForm();

    FormulaValueType getFormulaValueType();
}
