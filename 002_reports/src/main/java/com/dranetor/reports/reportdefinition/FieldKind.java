package com.dranetor.reports.reportdefinition;

/**
 * How a group or sort field orders and breaks: sort directions (ascending ... bottomN, notSorted), group kinds (DEFAULT, OUTER, TOP_LEVEL, NEW_PAGE, NO_VALUE, PLAIN), the kinds of fields a group can be on and its conditions. Sort direction codes come first (0 ascending, 1 descending, 2 original, 3 specified, 4 top N, 5 bottom N).
 * The code of a constant (as stored) is its position here.
 */
public enum FieldKind
{
    ascendingOrder,
    descending,
    originalOrder,
    specifiedOrder,
    topN,
    bottomN,
    notSorted,
    none,
    DEFAULT,
    OUTER,
    TOP_LEVEL,
    NEW_PAGE,
    NO_VALUE,
    PLAIN,
    FORMULA,
    PARAMETER,
    RUNNING_TOTAL,
    SQL_EXPRESSION,
    WITH_BOOLEAN_CONDITION,
    WITHOUT_DATE_CONDITION;

    public int getCode()
    {
        return ordinal();
    }

    public int getValue()
    {
        return ordinal();
    }

    public int intValue()
    {
        return ordinal();
    }

    public int value()
    {
        return ordinal();
    }

    /** The constant stored as code; null for a code no constant has. */
    public static FieldKind fromCode(int code)
    {
        FieldKind[] all = values();
        return code >= 0 && code < all.length ? all[code] : null;
    }

    /** The constant stored as code; null for a code no constant has. */
    public static FieldKind fromInt(int code)
    {
        FieldKind[] all = values();
        return code >= 0 && code < all.length ? all[code] : null;
    }

    /** The constant stored as code; null for a code no constant has. */
    public static FieldKind fromValue(int code)
    {
        FieldKind[] all = values();
        return code >= 0 && code < all.length ? all[code] : null;
    }
    /** A sort direction that orders the values (ascending, descending, top or bottom N). */
    public boolean isSorted()
    {
        return this == ascendingOrder || this == descending || this == topN || this == bottomN;
    }

    /** Ascending sort, under its other name. */
    public static final FieldKind ASCENDING = ascendingOrder;

}
