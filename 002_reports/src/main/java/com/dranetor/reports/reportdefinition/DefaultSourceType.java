package com.dranetor.reports.reportdefinition;

/**
 * Where a parameter's default values come from, stored as an enum code in the parameter record
 * (0 = none: a record without one and a CHOICE parameter take NONE). An unknown code is an error.
 */
public enum DefaultSourceType
{
    NONE(0);

    private final int code;

    DefaultSourceType(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    public static DefaultSourceType fromCode(int code)
    {
        for (DefaultSourceType type : values())
        {
            if (type.code == code)
            {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown DefaultSourceType code " + code);
    }
}
