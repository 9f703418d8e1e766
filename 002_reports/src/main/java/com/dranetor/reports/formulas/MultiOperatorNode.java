package com.dranetor.reports.formulas;

/**
 * A node joining any number of operands with one operator: an 'and' or 'or' chain, or the
 * statements of a formula separated by ';'.
 */
public class MultiOperatorNode extends ExpressionNode
{
    private final ExpressionNodeList operands;

    public MultiOperatorNode(ExpressionNodeType nodeType, ExpressionNodeList operands)
    {
        super(nodeType);
        this.operands = operands;
    }

    public int size()
    {
        return this.operands.size();
    }

    public ExpressionNode get(int index)
    {
        return this.operands.get(index);
    }

    public ExpressionNode getOperand(int index)
    {
        return this.operands.get(index);
    }

    public void add(ExpressionNode operand)
    {
        this.operands.add(operand);
    }

    public ExpressionNode remove(int index)
    {
        return this.operands.remove(index);
    }

    void appendText(StringBuilder text)
    {
        boolean statements = this.getNodeType() == ExpressionNodeType.Semicolon;
        for (int i = 0; i < this.operands.size(); i++)
        {
            if (i > 0)
            {
                text.append(statements ? ";\n" : " " + this.getNodeType().getSymbol() + " ");
            }
            this.appendOperand(text, this.operands.get(i));
        }
    }
}
