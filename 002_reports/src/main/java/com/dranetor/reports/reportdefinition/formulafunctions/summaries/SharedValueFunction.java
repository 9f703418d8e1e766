package com.dranetor.reports.reportdefinition.formulafunctions.summaries;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

/**
 * A value shared between reports; its type is the shared value's (unknown here). The formula is marked as using shared values.
 * FieldDefinition.compile compares a formula's functions with INSTANCE. The formula environment
 * offers no such value, so the function is not in BuiltInFunctionDirectory and a call is refused.
 */
public final class SharedValueFunction extends FormulaFunctionBase
{
    public static final SharedValueFunction INSTANCE = new SharedValueFunction();

    private SharedValueFunction()
    {
        super("SharedValue", "sharedvalue", CommonArguments.noArguments);
    }

    public boolean allowCompileTimeEvaluation()
    {
        return false;
    }

    public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment)
    {
        return FormulaValueType.unknown;
    }

    public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "FunctionNotAvailable");
    }
}
