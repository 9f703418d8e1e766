package com.dranetor.reports.reportdefinition;

/** Where a parameter field comes from: the report, a stored procedure or the data connection. */
public enum ParameterKind
{
    REPORT(0),
    STORED_PROCEDURE(2),
    CONNECTION(3);

    private final int code;

    private ParameterKind(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    /** The constant with this code; null for a code no constant has. */
    public static ParameterKind fromCode(int code)
    {
        for (ParameterKind value : values())
        {
            if (value.code == code)
            {
                return value;
            }
        }
        return null;
    }
}
