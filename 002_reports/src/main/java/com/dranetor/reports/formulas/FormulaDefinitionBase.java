package com.dranetor.reports.formulas;

/** Anything with formula text that the formula service compiles: formula fields and custom functions. */
public interface FormulaDefinitionBase
{
    FormulaInfo getFormulaInfo();

    /** Called after a compile changed the formula info (its result type above all). */
    void formulaInfoUpdated();
}
