package com.dranetor.reports.queryengine;

/** The operator of a field link in a table join: logical (1, 2), comparison (4 to 128) and arithmetic (256 to 2048) bit flags. */
public enum LinkOperator
{
    AND(1),
    OR(2),
    EQUAL(4),
    NOT_EQUAL(8),
    LESS(16),
    LESS_OR_EQUAL(32),
    GREATER(64),
    GREATER_OR_EQUAL(128),
    PLUS(256),
    MINUS(512),
    MULTIPLY(1024),
    DIVIDE(2048);

    private final int code;

    private LinkOperator(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /** The constant with this code; null for a code no constant has. */
    public static LinkOperator fromCode(int code)
    {
        for (LinkOperator value : values())
        {
            if (value.code == code)
            {
                return value;
            }
        }
        return null;
    }
}
