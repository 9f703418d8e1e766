package com.dranetor.reports.saveddata.cache;

/** A saved value kept in a stream; the offset is where it starts there. */
public interface ValueItem
{
    Integer getStreamOffset();
}
