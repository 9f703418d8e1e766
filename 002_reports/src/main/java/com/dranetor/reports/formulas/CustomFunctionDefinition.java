package com.dranetor.reports.formulas;

/**
 * A function written in formula text by the report's author, called by its name from other
 * formulas. Its text starts with the argument list: "Function (NumberVar x, StringVar s) ...".
 */
public interface CustomFunctionDefinition extends FormulaDefinitionBase
{
    /** The name formulas call it by. */
    String getFormulaForm();
}
