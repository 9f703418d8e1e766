/*
 * Expression tree node for a two-operand operator that keeps both operands and writes them back as
 * formula text with one space on each side of the operator symbol.
 */
package com.dranetor.reports.formulas;

/** A node with an operator between two operands, such as '=' or '+'. */
public class BinaryOperatorNode extends ExpressionNode
{
    private final ExpressionNode leftOperand;
    private final ExpressionNode rightOperand;

    public BinaryOperatorNode(ExpressionNodeType nodeType, ExpressionNode leftOperand, ExpressionNode rightOperand)
    {
        super(nodeType);
        this.leftOperand = leftOperand;
        this.rightOperand = rightOperand;
    }

    public ExpressionNode getLeftOperand()
    {
        return this.leftOperand;
    }

    public ExpressionNode getRightOperand()
    {
        return this.rightOperand;
    }

    void appendText(StringBuilder text)
    {
        this.appendOperand(text, this.leftOperand);
        text.append(' ').append(this.getNodeType().getSymbol()).append(' ');
        // left-associative operators: an equal-precedence right operand keeps its parentheses
        if (this.rightOperand.getNodeType().getPrecedence() <= this.getNodeType().getPrecedence()
            && this.getNodeType() != ExpressionNodeType.Assign)
        {
            // For a minus node whose right operand is another minus node, the values are equal, so
            // the text is a - (b - c); without the parentheses it would read as (a - b) - c. The
            // right operand's own appendText is called directly, since the parentheses are written
            // here.
            text.append('(');
            this.rightOperand.appendText(text);
            text.append(')');
        }
        else
        {
            // Assign is exempt, so its right side, like any right operand with a higher precedence
            // value, takes the usual appendOperand path.
            this.appendOperand(text, this.rightOperand);
        }
    }
}
