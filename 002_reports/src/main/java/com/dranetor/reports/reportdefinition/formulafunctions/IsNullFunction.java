package com.dranetor.reports.reportdefinition.formulafunctions;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;

/**
 * IsNull (field): true when the field has no value in the current record. The field's value is
 * read again from the formula context, because the argument's own value has already been given
 * its type's default (NullTreatment.DEFAULT). The group order formula tests its condition field with it.
 */
public final class IsNullFunction extends FieldArgumentFunction
{
    public static final IsNullFunction INSTANCE = new IsNullFunction();

    private IsNullFunction()
    {
        super("IsNull", "isnull");
    }

    public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        getField(references);
        return FormulaValueType.bool;
    }

    public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        try
        {
            return BooleanValue.fromBoolean(environment.getFormulaContext().getCurValue(getField(references)) == null);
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
