package com.dranetor.reports.reportdefinition.formulafunctions.printing;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

/**
 * The count of records printed so far (a number); print-only.
 * FieldDefinition.compile compares a formula's functions with INSTANCE. The formula environment
 * offers no such value, so the function is not in BuiltInFunctionDirectory and a call is refused.
 */
public final class RecordCounterFunction extends FormulaFunctionBase
{
    public static final RecordCounterFunction INSTANCE = new RecordCounterFunction();

    private RecordCounterFunction()
    {
        super("RecordCounter", "recordcounter", CommonArguments.noArguments);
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
