package com.dranetor.reports.common.storage;

import com.dranetor.reports.common.io.StorageStreams;

/**
 * The description of a stored data stream: its id and name (which make its stream name), its
 * format version, its length in bytes and the number of records in it. Id 0: not written yet.
 */
public class StreamInfo
{
    private int streamId;
    private String name;
    private int version;
    private int byteLength;
    private int recordCount;

    public StreamInfo()
    {
    }

    /** A copy of other. */
    public StreamInfo(StreamInfo other)
    {
        this.streamId = other.streamId;
        this.name = other.name;
        this.version = other.version;
        this.byteLength = other.byteLength;
        this.recordCount = other.recordCount;
    }

    public int getStreamId()
    {
        return this.streamId;
    }

    public void setStreamId(int streamId)
    {
        this.streamId = streamId;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /** The name of the stream in its storage, for example "SavedRecordsStream 4l". */
    public String getStreamName()
    {
        return StorageStreams.streamName(this.streamId, this.name);
    }

    public int getVersion()
    {
        return this.version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public int getByteLength()
    {
        return this.byteLength;
    }

    public void setByteLength(int byteLength)
    {
        this.byteLength = byteLength;
    }

    public int getRecordCount()
    {
        return this.recordCount;
    }

    public void setRecordCount(int recordCount)
    {
        this.recordCount = recordCount;
    }
}
