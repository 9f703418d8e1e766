package com.dranetor.reports.common.io;

import java.util.EnumMap;
import java.util.Map;

/**
 * The engine's temporary working streams, kept in memory: one stream of each kind. The saved-data
 * batches keep their index and value streams here, the dynamic graphics their TEMPORARY values.
 */
public class StreamStore
{
    /** The kinds of temporary streams. */
    public enum Kind
    {
        DB_BATCH_INDEX,
        DB_BURST,
        DB_BURST_VALUE,
        DB_INDEX,
        FORMULA_BATCH_INDEX,
        FORMULA_BURST,
        FORMULA_INDEX,
        FORMULA_VALUE,
        TEMPORARY
    }

    private final Map<Kind, OutputStream2> streams = new EnumMap<Kind, OutputStream2>(Kind.class);

    /** The stream of this kind: the one already there (with its bytes), or a new empty one. */
    public OutputStream2 openStream(Kind kind)
    {
        OutputStream2 stream = this.streams.get(kind);
        if (stream == null)
        {
            stream = new OutputStream2();
            this.streams.put(kind, stream);
        }
        return stream;
    }

    public OutputStream2 createStream(Kind kind)
    {
        return openStream(kind);
    }

    /** Drops the stream of this kind and its bytes. */
    public void deleteStream(Kind kind)
    {
        this.streams.remove(kind);
    }

    /** Drops every stream. */
    public void clear()
    {
        this.streams.clear();
    }

    public void reset()
    {
        clear();
    }
}
