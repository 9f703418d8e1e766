package com.dranetor.reports.reportdefinition;

import java.util.List;

/**
 * List helpers of the readers.
 */
public final class CollectionUtil
{
    private CollectionUtil()
    {
    }

    /** Makes a list hold exactly size entries: cut at the end, or padded with nulls. */
    public static void setSize(List list, int size)
    {
        ValueTypes.setSize(list, size);
    }
}
