package com.dranetor.reports.formulas.functions;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;

/** A group of built-in functions offered to the function manager. */
public interface FormulaFunctionFactory
{
    int getFunctionCount();

    FormulaFunctionDefinition getFunction(int i);
}
