package com.dranetor.reports.reportdefinition;

/**
 * The comparison of a conditional rule; the code is the stored value (0 equal ... 7 outside the
 * range of the first and the second value).
 */
public enum comparisonOperator
{
    EQUAL,
    NOT_EQUAL,
    LESS_THAN,
    LESS_OR_EQUAL,
    GREATER_THAN,
    GREATER_OR_EQUAL,
    BETWEEN,
    NOT_BETWEEN;

    public int getCode()
    {
        return ordinal();
    }

    /** The operator stored as code; null for a code no operator has. */
    public static comparisonOperator fromCode(int code)
    {
        comparisonOperator[] all = values();
        return code >= 0 && code < all.length ? all[code] : null;
    }
}
