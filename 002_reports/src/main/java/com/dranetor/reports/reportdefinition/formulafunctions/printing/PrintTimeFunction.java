package com.dranetor.reports.reportdefinition.formulafunctions.printing;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.reportdefinition.FormulaContext2;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

/**
 * The time of the report run the formula is printed in: the time of the date-time the run's
 * context (FormulaContext2.getDateTime) reads as "now". A formula using it is evaluated at print time.
 */
public final class PrintTimeFunction extends FormulaFunctionBase
{
    public static final PrintTimeFunction INSTANCE = new PrintTimeFunction();

    private PrintTimeFunction()
    {
        super("PrintTime", "printtime", CommonArguments.noArguments);
    }

    public boolean allowCompileTimeEvaluation()
    {
        return false;
    }

    public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment)
    {
        return FormulaValueType.fromValueType(ValueType.TIME);
    }

    public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        FormulaContext context = environment.getFormulaContext();
        DateTimeValue now = context instanceof FormulaContext2 ? ((FormulaContext2) context).getDateTime() : null;
        if (now == null)
        {
            // only a report run's context knows the run's date and time
            throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "FunctionNotAvailable");
        }
        return now.getTimeValue();
    }
}
