package com.dranetor.reports.formulas;

import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of expression nodes: the operands of a multi-operand node or the arguments of a
 * function call.
 */
public class ExpressionNodeList
{
    private final List nodes = new ArrayList();

    public void add(ExpressionNode node)
    {
        this.nodes.add(node);
    }

    public int size()
    {
        return this.nodes.size();
    }

    public ExpressionNode get(int index)
    {
        return (ExpressionNode) this.nodes.get(index);
    }

    ExpressionNode remove(int index)
    {
        return (ExpressionNode) this.nodes.remove(index);
    }
}
