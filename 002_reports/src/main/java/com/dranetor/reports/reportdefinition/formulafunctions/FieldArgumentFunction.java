package com.dranetor.reports.reportdefinition.formulafunctions;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.functions.CommonArguments;

/**
 * A report function that takes one argument written as a field; its value has the field's type.
 */
public abstract class FieldArgumentFunction extends FormulaFunctionBase
{
    private static final FormulaFunctionArgumentDefinition[] fieldArgument =
    {
        new CommonArguments("field", FormulaValueTypeReference.anyValue)
    };

    protected FieldArgumentFunction(String name, String identifier)
    {
        super(name, identifier, fieldArgument);
    }

    /** The field written as the argument; an argument that is not a field is refused. */
    protected static OperandField getField(FormulaValueReference[] references) throws FormulaFunctionCallException
    {
        if (references.length == 1 && references[0] instanceof OperandFieldReference)
        {
            return ((OperandFieldReference) references[0]).getOperandField();
        }
        throw new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "FieldArgumentExpected");
    }

    public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        return getField(references).getFormulaValueType();
    }

    /** The value depends on the report run. */
    public boolean allowCompileTimeEvaluation()
    {
        return false;
    }

    /** Raised by the functions whose data the formula environment does not offer. */
    protected static FormulaFunctionCallException notAvailable()
    {
        return new FormulaFunctionCallException(FormulaFunctionResources.getFactory(), "FunctionNotAvailable");
    }
}
