package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

/** A function argument written as a field: the function can ask for the field itself, not only its value. */
public class OperandFieldReference implements FormulaValueReference
{
    private final OperandField field;
    private final FormulaValue value;

    OperandFieldReference(OperandField field, FormulaValue value)
    {
        this.field = field;
        this.value = value;
    }

    public OperandField getOperandField()
    {
        return this.field;
    }

    public FormulaValue getFormulaValue()
    {
        return this.value;
    }
}
