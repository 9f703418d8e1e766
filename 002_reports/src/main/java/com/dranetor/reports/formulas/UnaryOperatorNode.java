package com.dranetor.reports.formulas;

/** A node with an operator in front of one operand: 'not' or a minus sign. */
public class UnaryOperatorNode extends ExpressionNode
{
    private final ExpressionNode operand;

    public UnaryOperatorNode(ExpressionNodeType nodeType, ExpressionNode operand)
    {
        super(nodeType);
        this.operand = operand;
    }

    public ExpressionNode getOperand()
    {
        return this.operand;
    }

    void appendText(StringBuilder text)
    {
        text.append(this.getNodeType().getSymbol());
        if (this.getNodeType() == ExpressionNodeType.Not)
        {
            text.append(' ');
        }
        this.appendOperand(text, this.operand);
    }
}
