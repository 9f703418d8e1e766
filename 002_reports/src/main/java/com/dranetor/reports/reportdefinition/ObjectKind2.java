package com.dranetor.reports.reportdefinition;

/**
 * Format codes written into report records. The document record stores which saved data kind the
 * file was written with (LEGACY, CURRENT; a file without one is DEFAULT = LEGACY, and the saved data
 * format is read from this code when the file carries none). SORT_FIELD, DATA_STATE and DATA_SOURCE
 * are the version codes of those records (0x700, the version the other records of the file carry).
 */
public enum ObjectKind2
{
    LEGACY(1),
    CURRENT(2),
    SORT_FIELD(0x700),
    DATA_STATE(0x700),
    DATA_SOURCE(0x700);

    /** The kind of a file that stores none. */
    public static final ObjectKind2 DEFAULT = LEGACY;

    private final int value;

    ObjectKind2(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }

    public int getCode()
    {
        return value;
    }

    /** The document kind stored as the given code; an unknown code reads as DEFAULT. */
    public static ObjectKind2 fromValue(int value)
    {
        return value == CURRENT.value ? CURRENT : DEFAULT;
    }

    public boolean isLegacy()
    {
        return this == LEGACY;
    }
}
