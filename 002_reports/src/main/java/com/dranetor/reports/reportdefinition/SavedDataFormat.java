package com.dranetor.reports.reportdefinition;

/**
 * The format of the saved data a report file carries (the int ReportDocument.save passes on and
 * the document record stores as a short). EMPTY: no saved data; LEGACY: data of an older format;
 * CURRENT: the format this program writes. A code that is none of these reads as INVALID, and the
 * saved data of an INVALID or EMPTY format is not loaded.
 */
public enum SavedDataFormat
{
    INVALID(-1),
    EMPTY(0),
    LEGACY(1),
    CURRENT(2);

    private final int value;

    SavedDataFormat(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public static SavedDataFormat fromValue(int value)
    {
        for (SavedDataFormat format : values())
        {
            if (format.value == value)
            {
                return format;
            }
        }
        return INVALID;
    }

    public boolean isCurrentFormat()
    {
        return this == CURRENT;
    }

    public boolean isLegacy()
    {
        return this == LEGACY;
    }

    public boolean isInvalid()
    {
        return this == INVALID;
    }
}
