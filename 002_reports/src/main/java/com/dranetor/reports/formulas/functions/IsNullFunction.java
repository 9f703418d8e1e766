package com.dranetor.reports.formulas.functions;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;

/**
 * IsNull (field): true when the field has no value for the current record. Group order formulas
 * put the records whose group field is null first with it.
 */
public class IsNullFunction extends FormulaFunctionBase
{
    public IsNullFunction()
    {
        super("IsNull", "isnull", new FormulaFunctionArgumentDefinition[] {new CommonArguments("fld", FormulaValueTypeReference.anyValue)});
    }

    /** The field's value is known only while records are read. */
    public boolean allowCompileTimeEvaluation()
    {
        return false;
    }

    public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment)
    {
        return FormulaValueType.bool;
    }

    public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment)
    {
        return BooleanValue.fromBoolean(references[0].getFormulaValue() == null);
    }
}
