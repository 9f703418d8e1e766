package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

/** An argument of a formula function as the formula editor lists it: its name and the type it takes. */
public class FormulaLanguageFunctionArgumentObject extends FormulaLanguageObject
{
    private final FormulaValueType formulaValueType;

    public FormulaLanguageFunctionArgumentObject(String name, FormulaValueType formulaValueType)
    {
        super(name);
        this.formulaValueType = formulaValueType;
    }

    public FormulaValueType getFormulaValueType()
    {
        return this.formulaValueType;
    }
}
