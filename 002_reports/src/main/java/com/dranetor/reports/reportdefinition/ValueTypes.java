package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.ValueType;

import java.util.List;

/**
 * Sizes of stored values and list sizing for the readers.
 */
public final class ValueTypes
{
    private ValueTypes()
    {
    }

    /**
     * The size in bytes of a value of a fixed-size type: integers by width, numbers and currency
     * as 8-byte doubles, booleans 1 byte, dates and times 4 (day or second number), date-times 8.
     * Variable-size types (strings, memos, blobs) have 0.
     */
    public static int getSize(ValueType type)
    {
        if (type == ValueType.INT8S || type == ValueType.INT8U || type == ValueType.BOOLEAN)
            return 1;
        if (type == ValueType.INT16S || type == ValueType.INT16U)
            return 2;
        if (type == ValueType.INT32S || type == ValueType.INT32U || type == ValueType.DATE || type == ValueType.TIME)
            return 4;
        if (type == ValueType.INT64S || type == ValueType.INT64U || type == ValueType.NUMBER || type == ValueType.CURRENCY
            || type == ValueType.WIDE_NUMBER || type == ValueType.DATE_TIME)
            return 8;
        return 0;
    }

    public static int sizeOf(ValueType type)
    {
        return getSize(type);
    }

    public static int getDefaultSize(ValueType type)
    {
        return getSize(type);
    }

    /** Makes a list hold exactly size entries: cut at the end, or padded with nulls. */
    public static void setSize(List list, int size)
    {
        while (list.size() > size)
            list.remove(list.size() - 1);
        while (list.size() < size)
            list.add(null);
    }

    public static void ensureCapacity(List list, int size)
    {
        setSize(list, size);
    }
}
