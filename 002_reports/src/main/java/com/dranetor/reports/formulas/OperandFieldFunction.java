package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

/**
 * A formula function that stands for a field: calling it gives the field, and the formula then
 * reads that field's value as if the field were written in the text.
 */
public abstract class OperandFieldFunction extends FormulaFunctionDefinitionBase
{
    protected OperandFieldFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments)
    {
        super(name, identifier, arguments);
    }

    public abstract OperandField evaluate(FormulaValueReference[] references, FormulaEnvironment environment)
        throws FormulaFunctionCallException;

    /** The type is the type of the field the call stands for. */
    public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment)
        throws FormulaFunctionCallException
    {
        OperandField field = this.evaluate(references, environment);
        return field == null ? FormulaValueType.unknown : field.getFormulaValueType();
    }
}
