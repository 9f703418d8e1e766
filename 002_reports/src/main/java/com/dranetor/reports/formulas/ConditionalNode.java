/*
 * Expression node for if-then-else, always of type IfThenElse, that keeps the condition and both
 * branches and writes them back as formula text.
 */
package com.dranetor.reports.formulas;

/** "if condition then a else b"; the else part may be missing. */
class ConditionalNode extends ExpressionNode
{
    private final ExpressionNode condition;
    private final ExpressionNode thenPart;
    private final ExpressionNode elsePart;

    ConditionalNode(ExpressionNode condition, ExpressionNode thenPart, ExpressionNode elsePart)
    {
        super(ExpressionNodeType.IfThenElse);
        this.condition = condition;
        this.thenPart = thenPart;
        this.elsePart = elsePart;
    }

    ExpressionNode getCondition()
    {
        return this.condition;
    }

    ExpressionNode getThenPart()
    {
        return this.thenPart;
    }

    ExpressionNode getElsePart()
    {
        return this.elsePart;
    }

    void appendText(StringBuilder text)
    {
        text.append("if ");
        // The condition is written with its own appendText, while the two branches go through
        // appendOperand.
        this.condition.appendText(text);
        text.append(" then ");
        this.appendOperand(text, this.thenPart);
        // A null else part writes nothing more, giving text such as "if c then a" with no trailing
        // keyword.
        if (this.elsePart != null)
        {
            text.append(" else ");
            this.appendOperand(text, this.elsePart);
        }
    }
}
