package com.dranetor.reports.saveddata.cache;

/** Where a field's value lies in a saved record. */
public interface OffsetItem
{
    /** The byte offset of the value in a saved record. */
    int getOffset();
}
