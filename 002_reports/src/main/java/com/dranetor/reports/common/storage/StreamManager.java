package com.dranetor.reports.common.storage;

import com.dranetor.reports.common.io.OutputStream2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.poi.poifs.filesystem.DirectoryEntry;

/**
 * Keeps track of a document's data streams: which stream ids are in use in which storage, new ids,
 * and the outputs of the streams being written. Id 0 is never handed out (it means "not written").
 * <p>
 * The bytes written to an output stay in memory with it.
 */
public class StreamManager
{
    private final Map<DirectoryEntry, Set<Integer>> registered = new HashMap<DirectoryEntry, Set<Integer>>();
    private final Map<DirectoryEntry, Map<String, StreamOutput>> outputs = new HashMap<DirectoryEntry, Map<String, StreamOutput>>();
    private int highestId;

    /**
     * A new id for the stream that current describes in directory: higher than every id this
     * manager has seen, so it is used by no other stream.
     */
    public int allocateStreamId(StreamInfo current, DirectoryEntry directory)
    {
        this.highestId = Math.max(this.highestId, current.getStreamId()) + 1;
        return this.highestId;
    }

    /** Records that the stream is in directory. */
    public void registerStream(StreamInfo stream, DirectoryEntry directory)
    {
        Set<Integer> ids = this.registered.get(directory);
        if (ids == null)
        {
            ids = new HashSet<Integer>();
            this.registered.put(directory, ids);
        }
        ids.add(Integer.valueOf(stream.getStreamId()));
        this.highestId = Math.max(this.highestId, stream.getStreamId());
    }

    /** The stream is no longer used in directory: forgets it and its output there. */
    public void releaseStream(StreamInfo stream, DirectoryEntry directory)
    {
        Set<Integer> ids = this.registered.get(directory);
        if (ids != null)
        {
            ids.remove(Integer.valueOf(stream.getStreamId()));
        }
        Map<String, StreamOutput> open = this.outputs.get(directory);
        if (open != null)
        {
            open.remove(stream.getStreamName());
        }
    }

    /** The output of the stream in directory; opening it again gives the same output. */
    public StreamOutput openOutput(StreamInfo stream, DirectoryEntry directory)
    {
        Map<String, StreamOutput> open = this.outputs.get(directory);
        if (open == null)
        {
            open = new HashMap<String, StreamOutput>();
            this.outputs.put(directory, open);
        }
        StreamOutput output = open.get(stream.getStreamName());
        if (output == null)
        {
            output = new StreamOutput(new OutputStream2());
            open.put(stream.getStreamName(), output);
        }
        return output;
    }
}
