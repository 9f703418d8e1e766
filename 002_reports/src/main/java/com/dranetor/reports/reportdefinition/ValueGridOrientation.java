package com.dranetor.reports.reportdefinition;

/**
 * How a value grid field lays its values out: in rows or columns only, or transposed.
 */
public enum ValueGridOrientation
{
    ROW_ONLY, COLUMN_ONLY, TRANSPOSED_ROW, TRANSPOSED_COLUMN;

    /** the orientation a value grid field starts with. */
    public static final ValueGridOrientation DEFAULT = ROW_ONLY;

    public int getIndex()
    {
        return ordinal();
    }

    /** the stored value (= index). */
    public int intValue()
    {
        return ordinal();
    }

    /** The orientation stored as index; null for an index no orientation has. */
    public static ValueGridOrientation fromInt(int index)
    {
        ValueGridOrientation[] all = values();
        return index >= 0 && index < all.length ? all[index] : null;
    }
}
