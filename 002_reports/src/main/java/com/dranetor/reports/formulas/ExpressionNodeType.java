package com.dranetor.reports.formulas;

/**
 * The kinds of node in a parsed formula. Statements joined by ';' form one Semicolon node, an
 * 'Option Loop n' statement is an OptionLoop node, 'and'/'or' chains are And/Or nodes.
 */
public enum ExpressionNodeType
{
    Semicolon(";", 0),
    OptionLoop("Option Loop", 0),
    Assign(":=", 1),
    IfThenElse("if", 2),
    Or("or", 3),
    And("and", 4),
    Not("not", 5),
    Equal("=", 6),
    NotEqual("<>", 6),
    Less("<", 6),
    LessOrEqual("<=", 6),
    Greater(">", 6),
    GreaterOrEqual(">=", 6),
    Concatenate("&", 7),
    Plus("+", 8),
    Minus("-", 8),
    Multiply("*", 9),
    Divide("/", 9),
    Negate("-", 10),
    FieldValue("", 11),
    FieldName("", 11),
    Variable("", 11),
    Function("", 11),
    Constant("", 11);

    private final String symbol;
    private final int precedence;

    private ExpressionNodeType(String symbol, int precedence)
    {
        this.symbol = symbol;
        this.precedence = precedence;
    }

    /** The operator's text in formula text. */
    String getSymbol()
    {
        return this.symbol;
    }

    /** Higher binds tighter; operands of lower precedence are put in parentheses when written. */
    int getPrecedence()
    {
        return this.precedence;
    }
}
