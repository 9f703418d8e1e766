package com.dranetor.reports.formulas;

/** A call of a function by name with its argument nodes. */
public class FunctionNode extends ExpressionNode
{
    private final String name;
    private final ExpressionNodeList arguments;

    FunctionNode(String name, ExpressionNodeList arguments)
    {
        super(ExpressionNodeType.Function);
        this.name = name;
        this.arguments = arguments;
    }

    public String getName()
    {
        return this.name;
    }

    public int size()
    {
        return this.arguments.size();
    }

    public ExpressionNode get(int index)
    {
        return this.arguments.get(index);
    }

    void appendText(StringBuilder text)
    {
        text.append(this.name);
        if (this.arguments.size() > 0)
        {
            text.append(" (");
            for (int i = 0; i < this.arguments.size(); i++)
            {
                if (i > 0)
                {
                    text.append(", ");
                }
                this.arguments.get(i).appendText(text);
            }
            text.append(')');
        }
    }
}
