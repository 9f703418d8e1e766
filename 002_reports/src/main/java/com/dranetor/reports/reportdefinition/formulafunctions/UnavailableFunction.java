package com.dranetor.reports.reportdefinition.formulafunctions;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;

/**
 * A report function without arguments whose value the formula environment does not offer.
 * FieldDefinition.compile compares a formula's functions with such an instance; the function is
 * not in BuiltInFunctionDirectory and a call is refused.
 */
public abstract class UnavailableFunction extends FormulaFunctionBase
{
    private final FormulaValueType type;

    protected UnavailableFunction(String name, String identifier, FormulaValueType type)
    {
        super(name, identifier, CommonArguments.noArguments);
        this.type = type;
    }

    public boolean allowCompileTimeEvaluation()
    {
        return false;
    }

    public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment)
    {
        return this.type;
    }

    public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "FunctionNotAvailable");
    }
}
