package com.dranetor.reports.formulas;

/** A set of functions supplied from outside the engine, added to the function manager by name. */
public interface FormulaFunctionLibrary
{
    String getName();

    int getFunctionCount();

    FormulaFunctionDefinition getFunction(int index);
}
