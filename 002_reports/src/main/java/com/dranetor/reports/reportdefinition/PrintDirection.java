package com.dranetor.reports.reportdefinition;

/** The order in which multi-column detail records are printed. */
public enum PrintDirection
{
    ACROSS_THEN_DOWN(0),
    DOWN_THEN_ACROSS(1);

    private final int code;

    private PrintDirection(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /** The constant with this code; null for a code no constant has. */
    public static PrintDirection fromCode(int code)
    {
        for (PrintDirection value : values())
        {
            if (value.code == code)
            {
                return value;
            }
        }
        return null;
    }
}
