package com.dranetor.reports.reportdefinition.formulafunctions.recursion;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.reportdefinition.formulafunctions.FieldArgumentFunction;

/**
 * A formula reading itself (one field argument, the formula): the value it has in the formula
 * context before this evaluation. FieldDefinition.compile removes the operands inside the call
 * from the formula's dependencies, so the formula does not depend on itself.
 */
public final class RecursionFunctions
{
    public static final FormulaFunctionDefinition SELF_REFERENCE = new SelfReferenceFunction();

    private RecursionFunctions()
    {
    }

    private static class SelfReferenceFunction extends FieldArgumentFunction
    {
        SelfReferenceFunction()
        {
            super("SelfReference", "selfreference");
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
}
