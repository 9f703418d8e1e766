package com.dranetor.reports.formulas;

/**
 * A field named by its formula form (such as "{?Parameter}") and not bound to a field object; it
 * is looked up by name when the formula is compiled.
 */
public class FieldNameNode extends ExpressionNode
{
    private final String formulaForm;

    public FieldNameNode(String formulaForm)
    {
        super(ExpressionNodeType.FieldName);
        this.formulaForm = formulaForm;
    }

    String getFormulaForm()
    {
        return this.formulaForm;
    }

    void appendText(StringBuilder text)
    {
        text.append(this.formulaForm);
    }
}
