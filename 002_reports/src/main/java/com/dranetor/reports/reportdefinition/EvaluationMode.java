package com.dranetor.reports.reportdefinition;

/**
 * The report's evaluation mode as the report definition record stores it (a short code). Only the
 * default mode is known; an unknown code is an error.
 */
public enum EvaluationMode
{
    DEFAULT(0);

    private final int code;

    EvaluationMode(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    public static EvaluationMode fromCode(int code)
    {
        for (EvaluationMode mode : values())
        {
            if (mode.code == code)
            {
                return mode;
            }
        }
        throw new IllegalArgumentException("Unknown EvaluationMode code " + code);
    }
}
