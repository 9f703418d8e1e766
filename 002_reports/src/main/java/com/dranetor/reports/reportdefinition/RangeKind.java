package com.dranetor.reports.reportdefinition;

/**
 * The kind of value range a parameter takes: default/unspecified, all values, bounded, open, filtered by a list; NEW/OBSOLETE mark ranges being edited; connection and table parameters take theirs from the data source.
 * The code of a constant (as stored) is its position here.
 */
public enum RangeKind
{
    UNSPECIFIED,
    DEFAULT,
    ALL,
    BOUNDED,
    OPEN,
    FILTERED,
    NEW,
    OBSOLETE,
    CONNECTION_PARAMETER,
    TABLE_PARAMETER;

    public int getCode()
    {
        return ordinal();
    }

    /** The constant stored as code; null for a code no constant has. */
    public static RangeKind fromCode(int code)
    {
        RangeKind[] all = values();
        return code >= 0 && code < all.length ? all[code] : null;
    }
}
