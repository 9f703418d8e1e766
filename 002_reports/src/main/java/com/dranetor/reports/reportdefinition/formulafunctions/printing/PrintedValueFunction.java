package com.dranetor.reports.reportdefinition.formulafunctions.printing;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.reportdefinition.formulafunctions.FieldArgumentFunction;

/**
 * The value a field has as it is printed (one field argument): the formula is evaluated at print
 * time, so the field's current value in the formula context is the printed one.
 */
public final class PrintedValueFunction extends FieldArgumentFunction
{
    public static final PrintedValueFunction INSTANCE = new PrintedValueFunction();

    private PrintedValueFunction()
    {
        super("PrintedValue", "printedvalue");
    }

    public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        try
        {
            return environment.getFormulaContext().getCurValue(getField(references));
        }
        catch (FormulaFunctionCallException e)
        {
            throw e;
        }
        catch (FormulaException e)
        {
            throw new FormulaFunctionCallException(e);
        }
    }
}
