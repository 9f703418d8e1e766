package com.dranetor.reports.reportdefinition;

/**
 * The report's render mode as the report definition record stores it (a short code). Only the
 * default mode is known; an unknown code is an error.
 */
public enum RenderMode
{
    DEFAULT(0);

    private final int code;

    RenderMode(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    public static RenderMode fromCode(int code)
    {
        for (RenderMode mode : values())
        {
            if (mode.code == code)
            {
                return mode;
            }
        }
        throw new IllegalArgumentException("Unknown RenderMode code " + code);
    }
}
