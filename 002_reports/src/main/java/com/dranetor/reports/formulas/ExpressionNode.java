package com.dranetor.reports.formulas;

/**
 * A node of a parsed formula. Start and end are character offsets in the formula text the node was
 * parsed from (end exclusive); nodes built by code have -1 for both.
 */
public abstract class ExpressionNode
{
    private final ExpressionNodeType nodeType;
    private int startLocation = -1;
    private int endLocation = -1;

    protected ExpressionNode(ExpressionNodeType nodeType)
    {
        this.nodeType = nodeType;
    }

    public ExpressionNodeType getNodeType()
    {
        return this.nodeType;
    }

    public int getStartLocation()
    {
        return this.startLocation;
    }

    public int getEndLocation()
    {
        return this.endLocation;
    }

    void setLocation(int start, int end)
    {
        this.startLocation = start;
        this.endLocation = end;
    }

    /** Writes the node back as formula text. */
    abstract void appendText(StringBuilder text);

    /** Writes an operand, in parentheses when it binds looser than this node. */
    void appendOperand(StringBuilder text, ExpressionNode operand)
    {
        if (operand.getNodeType().getPrecedence() < this.nodeType.getPrecedence())
        {
            text.append('(');
            operand.appendText(text);
            text.append(')');
        }
        else
        {
            operand.appendText(text);
        }
    }
}
