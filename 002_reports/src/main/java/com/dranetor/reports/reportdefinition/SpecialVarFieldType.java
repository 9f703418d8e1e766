package com.dranetor.reports.reportdefinition;

/**
 * The special variables a report offers as fields (print date, page number, "page N of M" ...) and
 * the internal ones the data engine keeps per record (active, alternate/current empty, composite
 * parts). The code is the stored value; the data engine answers codes 7 (page number),
 * 9 (total page count) and 17 (page N of M) itself.
 */
public enum SpecialVarFieldType
{
    NONE(0, false, false),
    PRINT_DATE(1, true, false),
    PRINT_TIME(2, true, false),
    MODIFICATION_DATE(3, true, false),
    MODIFICATION_TIME(4, true, false),
    DATA_DATE(5, true, false),
    DATA_TIME(6, true, false),
    PAGE_NUMBER(7, true, false),
    RECORD_NUMBER(8, true, false),
    TOTAL_PAGE_COUNT(9, true, false),
    PAGE_COUNT(9, true, false),
    GROUP_NUMBER(10, true, false),
    REPORT_TITLE(11, true, false),
    REPORT_COMMENT(12, true, false),
    FILE_NAME(13, true, false),
    RECORD_INDEX(14, true, false),
    GROUP_INDEX(15, true, false),
    DATA_COUNT(16, true, false),
    PAGE_N_OF_M(17, true, false),
    ROW_COUNT(18, true, false),
    LOCALE(19, true, false),
    CURSOR_POSITION(20, false, true),
    ACTIVE(21, false, true),
    ALTERNATE_EMPTY(22, false, true),
    CURRENT_EMPTY(23, false, true),
    COMPOSITE_TYPE(24, false, false),
    COMPOSITE_FIRST_PART(25, false, false),
    COMPOSITE_SECOND_PART(26, false, false),
    SPECIAL(27, false, false),
    P(28, false, false),
    FORMULA_BACKED(29, false, false),
    legacyNoShrink(30, false, false);

    private final int code;
    /** Placed on a report by the user. */
    private final boolean printable;
    /** Kept by the data engine for every record, whether used or not. */
    private final boolean required;

    private SpecialVarFieldType(int code, boolean printable, boolean required)
    {
        this.code = code;
        this.printable = printable;
        this.required = required;
    }

    public int getCode()
    {
        return code;
    }

    public int getValue()
    {
        return code;
    }

    public int intValue()
    {
        return code;
    }

    public int value()
    {
        return code;
    }

    public boolean isPrintable()
    {
        return printable;
    }

    public boolean isRequired()
    {
        return required;
    }

    /** Shown in field lists: the printable variables. */
    public boolean isVisible()
    {
        return printable;
    }

    /** The type with a stored code (the first of two that share one); null for an unknown code. */
    public static SpecialVarFieldType fromCode(int code)
    {
        SpecialVarFieldType[] all = values();
        for (int i = 0; i < all.length; i++)
        {
            if (all[i].code == code)
                return all[i];
        }
        return null;
    }

    public static SpecialVarFieldType fromInt(int code)
    {
        return fromCode(code);
    }
}
