package com.dranetor.reports.formulas;

/**
 * A formula variable: its declaration ("Shared NumberVar x") or a use of it by name.
 */
class VariableNode extends ExpressionNode
{
    private final FormulaVariable variable;
    private final String declaredType;

    /** @param declaredType the type keyword of a declaration, such as "NumberVar"; null for a use */
    VariableNode(FormulaVariable variable, String declaredType)
    {
        super(ExpressionNodeType.Variable);
        this.variable = variable;
        this.declaredType = declaredType;
    }

    FormulaVariable getVariable()
    {
        return this.variable;
    }

    boolean isDeclaration()
    {
        return this.declaredType != null;
    }

    void appendText(StringBuilder text)
    {
        if (this.declaredType != null)
        {
            text.append(this.variable.getScope().getKeyword()).append(' ').append(this.declaredType).append(' ');
        }
        text.append(this.variable.getName());
    }
}
