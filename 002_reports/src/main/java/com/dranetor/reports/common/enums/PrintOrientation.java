package com.dranetor.reports.common.enums;

/** The paper orientation a report prints with; DEFAULT leaves it to the printer. */
public enum PrintOrientation
{
    LANDSCAPE(0),
    PORTRAIT(1),
    DEFAULT(2);

    private final int code;

    private PrintOrientation(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /** The constant with this code; null for a code no constant has. */
    public static PrintOrientation fromCode(int code)
    {
        for (PrintOrientation value : values())
        {
            if (value.code == code)
            {
                return value;
            }
        }
        return null;
    }
}
