package com.dranetor.reports.formulas.functions;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaValueTypeReference;

/** Argument definitions shared by many functions. */
public class CommonArguments extends FormulaFunctionArgumentDefinition
{
    /** for functions without arguments */
    public static final FormulaFunctionArgumentDefinition[] noArguments = new FormulaFunctionArgumentDefinition[0];
    /** an amount, number or currency */
    public static final FormulaFunctionArgumentDefinition currX = new CommonArguments("x", FormulaValueTypeReference.numberValue);
    /** a count of decimal places */
    public static final FormulaFunctionArgumentDefinition nPlaces = new CommonArguments("nPlaces", FormulaValueTypeReference.numberValue);

    public CommonArguments(String name, FormulaValueTypeReference type)
    {
        super(name, type);
    }
}
