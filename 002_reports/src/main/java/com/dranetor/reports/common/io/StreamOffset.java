package com.dranetor.reports.common.io;

/**
 * A position in a temporary stream of the StreamStore, kept while the stream is being written: the
 * kind of the stream (its handle in the store) and the offset, which is where the written bytes end.
 */
public class StreamOffset
{
    private StreamStore.Kind kind;
    private long offset;

    public long getOffset()
    {
        return this.offset;
    }

    public void setOffset(long offset)
    {
        this.offset = offset;
    }

    /** Sets where the next bytes go: the same offset. */
    public void setNextOffset(long offset)
    {
        setOffset(offset);
    }

    public long getLength()
    {
        return getOffset();
    }

    public void setLength(long length)
    {
        setOffset(length);
    }

    /** Ties this offset to the stream of that kind. */
    public void bindKind(StreamStore.Kind kind)
    {
        this.kind = kind;
    }

    public void setType(StreamStore.Kind kind)
    {
        bindKind(kind);
    }

    /** The kind of the stream, which opens it in the StreamStore. */
    public StreamStore.Kind getHandle()
    {
        return this.kind;
    }
}
