package com.dranetor.reports.formulas;

/** One argument of a formula function: its name (shown to authors) and the type it takes. */
public class FormulaFunctionArgumentDefinition
{
    private final String name;
    private final FormulaValueTypeReference type;

    public FormulaFunctionArgumentDefinition(String name, FormulaValueTypeReference type)
    {
        this.name = name;
        this.type = type;
    }

    String getName()
    {
        return this.name;
    }

    FormulaValueTypeReference getType()
    {
        return this.type;
    }
}
