package com.dranetor.reports.common.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.poifs.filesystem.DirectoryEntry;

/**
 * The saved index streams a document's data still reads from the storage it was opened from. When
 * the document is saved into another storage, the streams are carried over into it.
 */
public class DataCache
{
    /** Gives the id of the document's current storage. */
    public interface StorageIdSource
    {
        int getStorageId();
    }

    private final List<StreamIndex> indexes = new ArrayList<StreamIndex>();
    private final List<DirectoryEntry> sources = new ArrayList<DirectoryEntry>();

    /**
     * @param storageIdSource the document's current storage id; the cache tells storages apart by
     *        their directories, so it does not ask for it
     */
    public DataCache(StorageIdSource storageIdSource)
    {
    }

    /** Keeps the index, whose stream lies in source. */
    public void addIndex(StreamIndex index, DirectoryEntry source)
    {
        this.indexes.add(index);
        this.sources.add(source);
    }

    /**
     * Copies the stream of each kept index into directory, unless it is the storage the stream
     * lies in or already holds a stream of that name.
     */
    public void save(DirectoryEntry directory) throws IOException
    {
        for (int i = 0; i < this.indexes.size(); i++)
        {
            DirectoryEntry source = this.sources.get(i);
            if (source == directory)
            {
                continue;
            }
            String name = StorageStreams.streamName(source, this.indexes.get(i).getId());
            if (!directory.hasEntry(name))
            {
                InputStream2 in = new InputStream2(StorageStreams.openDocument(source, name));
                try
                {
                    StorageStreams.putDocument(directory, name, IOUtil.readFully(in));
                }
                finally
                {
                    in.close();
                }
            }
        }
    }

    /** Forgets every index. */
    public void clear()
    {
        this.indexes.clear();
        this.sources.clear();
    }
}
