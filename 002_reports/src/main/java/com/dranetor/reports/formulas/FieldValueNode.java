package com.dranetor.reports.formulas;

/** A reference to a field whose value the formula reads; written as the field's formula form. */
public class FieldValueNode extends ExpressionNode
{
    private final OperandField field;

    public FieldValueNode(OperandField field)
    {
        super(ExpressionNodeType.FieldValue);
        this.field = field;
    }

    public OperandField getField()
    {
        return this.field;
    }

    void appendText(StringBuilder text)
    {
        text.append(this.field.getFormulaForm());
    }
}
