package com.dranetor.reports.reportdefinition;

/** How a report converts date-time database values: to a string, to a date, or kept as date-time. */
public enum DateTimeConversion
{
    TO_STRING(0),
    TO_DATE(1),
    KEEP(2);

    private final int code;

    private DateTimeConversion(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /** The constant with this code; null for a code no constant has. */
    public static DateTimeConversion fromCode(int code)
    {
        for (DateTimeConversion value : values())
        {
            if (value.code == code)
            {
                return value;
            }
        }
        return null;
    }
}
