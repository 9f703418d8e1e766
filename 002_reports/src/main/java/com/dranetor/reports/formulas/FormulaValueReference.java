package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

/** An argument passed to a formula function: its value, null when not known (at compile time). */
public interface FormulaValueReference
{
    FormulaValue getFormulaValue();
}
