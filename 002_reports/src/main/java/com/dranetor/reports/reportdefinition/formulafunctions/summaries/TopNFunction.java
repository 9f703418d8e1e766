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
 * A top-N summary value (a number); the formula is marked as using top-N.
 * FieldDefinition.compile compares a formula's functions with INSTANCE. The formula environment
 * offers no such value, so the function is not in BuiltInFunctionDirectory and a call is refused.
 */
public final class TopNFunction extends FormulaFunctionBase
{
    public static final TopNFunction INSTANCE = new TopNFunction();

    private TopNFunction()
    {
        super("TopN", "topn", CommonArguments.noArguments);
    }

    public boolean allowCompileTimeEvaluation()
    {
        return false;
    }

    public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment)
    {
        return FormulaValueType.number;
    }

    public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "FunctionNotAvailable");
    }
}
