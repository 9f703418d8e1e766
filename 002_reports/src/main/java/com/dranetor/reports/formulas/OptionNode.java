package com.dranetor.reports.formulas;

/** "Option Loop n": the most loop passes a formula may make. */
class OptionNode extends ExpressionNode
{
    private final long loopLimit;

    OptionNode(long loopLimit)
    {
        super(ExpressionNodeType.OptionLoop);
        this.loopLimit = loopLimit;
    }

    long getLoopLimit()
    {
        return this.loopLimit;
    }

    void appendText(StringBuilder text)
    {
        text.append("Option Loop ").append(this.loopLimit);
    }
}
