package com.dranetor.reports.reportdefinition;

/**
 * The kind of a field definition, by stored code: 0 database, 1 formula, 2 summary, 3 special variable, 4 group name, 5 parameter, 9 running total, 10 SQL expression, 11 custom function (see ReportObjectFactory.getFieldIndex); the rest are the kinds of other report elements.
 * The code of a constant (as stored) is its position here.
 */
public enum ObjectKind
{
    DATABASE,
    FORMULA,
    SUMMARY,
    SPECIAL,
    GROUP_NAME,
    PARAMETER,
    SUMMARY_FIELD,
    SUMMARY_OPERATOR,
    TEMPLATE,
    RUNNING_TOTAL,
    SQL,
    CUSTOM_FORMULA,
    FORMULA_SPECIAL,
    TABLE,
    UNKNOWN,
    NONE;

    public int getCode()
    {
        return ordinal();
    }

    public int getValue()
    {
        return ordinal();
    }

    /** The stored code (= getCode). */
    public int value()
    {
        return ordinal();
    }

    /** The constant stored as code; null for a code no constant has. */
    public static ObjectKind fromCode(int code)
    {
        ObjectKind[] all = values();
        return code >= 0 && code < all.length ? all[code] : null;
    }

    /** The constant stored as code; null for a code no constant has. */
    public static ObjectKind fromValue(int code)
    {
        ObjectKind[] all = values();
        return code >= 0 && code < all.length ? all[code] : null;
    }
}
