package com.dranetor.reports.saveddata.cache;

/** A cached batch of saved record bytes and where it starts in its stream. */
public interface CacheEntry
{
    byte[] getData();

    int getOffset();
}
