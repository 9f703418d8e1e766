/*
 * Writes records and compressed bytes into streams of an in-memory POI file system and reads them
 * back. The first test also shows that opening a missing stream throws FileNotFoundException. The
 * second shows that data sent through a temporary file is stored smaller and inflates back to the
 * same bytes when looked up by its id.
 */
package com.dranetor.reports.common.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentNode;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.Test;

public class StorageStreamsTest
{
    @Test
    public void recordsWrittenToANamedStreamReadBackAndAMissingStreamIsNotFound() throws Exception
    {
        DirectoryEntry root = new POIFSFileSystem().getRoot();
        ObjectWriter writer = StorageStreams.createWriter(root, "ObjectInstancesStream 1l", 1792, null);
        writer.startRecord(78, 1793, 1);
        writer.writeInt(3);
        writer.endRecord();
        writer.close();

        // The reader opens the stream by the same name the writer created.
        RecordReader reader = StorageStreams.openReader(root, "ObjectInstancesStream 1l", 1792, null);
        reader.startRecord(78, 1793, 2);
        assertEquals(3, reader.readInt());
        reader.endRecord();
        reader.close();
        try
        {
            StorageStreams.openReader(root, "DynamicGraphicIndexStream 0l", 1793, null);
            fail();
        }
        catch (FileNotFoundException expected)
        {
        }
    }

    @Test
    public void compressedBytesGoThroughATemporaryFileAndInflateBackFoundByTheirId() throws Exception
    {
        DirectoryEntry root = new POIFSFileSystem().getRoot();
        StorageStreams.CrossTabIO options = new StorageStreams.CrossTabIO();
        options.compressed = true;
        byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++)
        {
            // A repeating run of seven byte values compresses well, so the stored size can be
            // checked against the 1000 input bytes.
            data[i] = (byte) (i % 7);
        }
        File tmp = File.createTempFile("JPE", "tmp");
        RandomAccessFile file = new RandomAccessFile(tmp, "rw");
        try
        {
            StorageStreams.writeData(data, options, file);
            StorageStreams.writeStream(root, StorageStreams.streamName(4, "zlibBLOB"), file);
        }
        finally
        {
            file.close();
            // The temporary file is closed and removed even when a write fails.
            tmp.delete();
        }

        // streamName(4, zlibBLOB) names the entry zlibBLOB 4l, which is the name getEntry looks
        // up.
        assertTrue(((DocumentNode) root.getEntry("zlibBLOB 4l")).getSize() < data.length);
        assertArrayEquals(data, IOUtil.readFully(StorageStreams.openStream(root, 4, 0, options)));
    }
}
