/*
 * Holds one literal value of a parsed formula and writes it back as formula text. Strings go in
 * double quotes, booleans become True or False, and numbers are written as integers when they have
 * no fractional part.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.StringValue;

/** A literal number, string or boolean in a formula. */
class ConstantNode extends ExpressionNode
{
    private final FormulaValue value;

    ConstantNode(FormulaValue value)
    {
        super(ExpressionNodeType.Constant);
        this.value = value;
    }

    FormulaValue getValue()
    {
        return this.value;
    }

    void appendText(StringBuilder text)
    {
        if (this.value instanceof StringValue)
        {
            String s = ((StringValue) this.value).getString();
            text.append('"');
            for (int i = 0; i < s.length(); i++)
            {
                char c = s.charAt(i);
                text.append(c);
                // A quote inside the string is written twice, so the text say "hi" comes out as
                // "say ""hi""".
                if (c == '"')
                {
                    text.append('"');
                }
            }
            text.append('"');
        }
        else if (this.value instanceof BooleanValue)
        {
            text.append(((BooleanValue) this.value).getBoolean() ? "True" : "False");
        }
        else
        {
            // Any value that is neither a string nor a boolean is cast to NumericValue.
            double d = ((NumericValue) this.value).getDouble();
            // Whole numbers below 1e15 in magnitude print without a decimal point, so 3.0 is
            // written as 3, while 2.5 or 1e20 go through the double form.
            if (d == Math.rint(d) && Math.abs(d) < 1e15)
            {
                text.append((long) d);
            }
            else
            {
                text.append(d);
            }
        }
    }
}
