package com.dranetor.reports.common.io;

import com.dranetor.reports.common.encryption.EncryptionSettings;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.StreamRecordReader;
import com.dranetor.reports.common.serialization.StreamRecordWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;

/**
 * The named streams of a storage (a POIFS directory): their names, and reading, writing, copying
 * and removing them. A stream is named after its kind and id ("CHART 3l"). Bytes on their way
 * between two storages pass through a temporary RandomAccessFile.
 * <p>
 * How a stream's bytes are stored is given by its options (CrossTabIO): compressed streams hold
 * them zlib-deflated. The encryption settings and keys the callers hand over are carried along;
 * no cipher is applied to the bytes.
 */
public final class StorageStreams
{
    /** The options a stream is written and read with. */
    public static class CrossTabIO
    {
        /** The bytes are stored zlib-compressed. */
        public boolean compressed;
        /** The encryption settings of the stream. */
        public EncryptionSettings encryption = new EncryptionSettings();
    }

    private StorageStreams()
    {
    }

    /** The name of the stream of that kind and id, for example "CHART 3l" for ("CHART", 3). */
    public static String streamName(int id, String kind)
    {
        return kind + " " + id + "l";
    }

    /** The name of the stream in directory whose id is id, whatever its kind. */
    static String streamName(DirectoryEntry directory, int id) throws FileNotFoundException
    {
        String suffix = " " + id + "l";
        for (Entry entry : directory)
        {
            if (entry.isDocumentEntry() && entry.getName().endsWith(suffix))
            {
                return entry.getName();
            }
        }
        throw new FileNotFoundException("no stream with id " + id);
    }

    public static boolean hasStream(DirectoryEntry directory, String name)
    {
        return directory.hasEntry(name);
    }

    /** Removes the stream; true when it was removed. */
    public static boolean removeStream(DirectoryEntry directory, String name) throws IOException
    {
        return directory.getEntry(name).delete();
    }

    // ---- reading ----

    /**
     * The bytes of the stream from offset on. For a stream that is not compressed, positions
     * (InputStream2.seek) count from the start of the stream; a compressed one is inflated from
     * offset on, and positions count from there.
     */
    public static InputStream2 openStream(DirectoryEntry directory, String name, int offset, CrossTabIO options)
        throws IOException
    {
        InputStream2 raw = new InputStream2(openDocument(directory, name));
        raw.skip(offset);
        if (!options.compressed)
        {
            return raw;
        }
        return new InputStream2(new InflaterInputStream(raw));
    }

    /** The stream with the given id (see streamName(DirectoryEntry, int)). */
    public static InputStream2 openStream(DirectoryEntry directory, int streamId, int offset, CrossTabIO options)
        throws IOException
    {
        return openStream(directory, streamName(directory, streamId), offset, options);
    }

    public static InputStream2 openInputStream(DirectoryEntry directory, String name, int offset, CrossTabIO options)
        throws IOException
    {
        return openStream(directory, name, offset, options);
    }

    static DocumentInputStream openDocument(DirectoryEntry directory, String name) throws IOException
    {
        return new DocumentInputStream((DocumentEntry) directory.getEntry(name));
    }

    // ---- records ----

    /**
     * A reader of the records in the stream.
     * @param encryption the caller's encryption settings or key for the stream (carried, not applied)
     * @throws FileNotFoundException when there is no such stream
     */
    public static RecordReader openReader(DirectoryEntry directory, String name, int version, Object encryption)
        throws IOException
    {
        return new StreamRecordReader(openDocument(directory, name), version);
    }

    /** A reader of the records in a stream already opened; options are the stream's. */
    public static RecordReader openRecordReader(DocumentInputStream in, int version, int formatVersion, CrossTabIO options)
    {
        return new StreamRecordReader(in, version);
    }

    /**
     * A writer of records into the stream. The stream is (re)written in the directory when the
     * writer is closed.
     * @param encryption the caller's encryption settings or key for the stream (carried, not applied)
     */
    public static ObjectWriter createWriter(final DirectoryEntry directory, final String name, int version, Object encryption)
        throws IOException
    {
        return new StreamRecordWriter(new ByteArrayOutputStream()
        {
            public void close() throws IOException
            {
                putDocument(directory, name, toByteArray());
            }
        }, version);
    }

    public static ObjectWriter openWriter(DirectoryEntry directory, String name, int version, Object encryption)
        throws IOException
    {
        return createWriter(directory, name, version, encryption);
    }

    public static ObjectWriter createObjectWriter(DirectoryEntry directory, String name, int version, Object encryption)
        throws IOException
    {
        return createWriter(directory, name, version, encryption);
    }

    /**
     * The writer of the document's Contents stream.
     * @param withSavedData whether the document is saved with its data; the stream is written the
     *        same way either way
     */
    public static ObjectWriter createContentsWriter(DirectoryEntry directory, String name, int version, Object encryption,
        boolean withSavedData) throws IOException
    {
        return createWriter(directory, name, version, encryption);
    }

    // ---- through a temporary file ----

    /** Writes data, stored as the options say, at the file's position. */
    public static void writeData(byte[] data, CrossTabIO options, RandomAccessFile file) throws IOException
    {
        file.write(encode(data, options));
    }

    public static void writeBytes(byte[] data, CrossTabIO options, RandomAccessFile file) throws IOException
    {
        writeData(data, options, file);
    }

    /**
     * Writes size bytes of source from offset on, stored as the options say, at the file's
     * position (source is left after the bytes read).
     * @return the number of bytes written to the file
     */
    public static int writeRange(OutputStream2 source, int offset, int size, CrossTabIO options, RandomAccessFile file)
        throws IOException
    {
        byte[] data = new byte[size];
        source.seek(offset);
        int done = 0;
        while (done < size)
        {
            int n = source.read(data, done, size - done);
            if (n < 0)
            {
                throw new IOException("the range ends after the stream");
            }
            done += n;
        }
        byte[] stored = encode(data, options);
        file.write(stored);
        return stored.length;
    }

    /** Copies size bytes of the stream from offset on, as they are stored, to the file's position. */
    public static void copyStream(String name, int offset, int size, DirectoryEntry directory, RandomAccessFile file)
        throws IOException
    {
        InputStream2 in = new InputStream2(openDocument(directory, name));
        try
        {
            in.skip(offset);
            byte[] data = new byte[size];
            in.readFully(data);
            file.write(data);
        }
        finally
        {
            in.close();
        }
    }

    public static void copyRange(String name, int offset, int size, DirectoryEntry directory, RandomAccessFile file)
        throws IOException
    {
        copyStream(name, offset, size, directory, file);
    }

    /** Makes the whole content of the file the stream name of the directory (replacing it). */
    public static void writeStream(DirectoryEntry directory, String name, RandomAccessFile file) throws IOException
    {
        byte[] data = new byte[(int) file.length()];
        file.seek(0);
        file.readFully(data);
        putDocument(directory, name, data);
    }

    public static void copyStream(DirectoryEntry directory, String name, RandomAccessFile file) throws IOException
    {
        writeStream(directory, name, file);
    }

    public static void copyToDirectory(DirectoryEntry directory, String name, RandomAccessFile file) throws IOException
    {
        writeStream(directory, name, file);
    }

    // ----

    static void putDocument(DirectoryEntry directory, String name, byte[] data) throws IOException
    {
        if (directory.hasEntry(name))
        {
            directory.getEntry(name).delete();
        }
        directory.createDocument(name, new ByteArrayInputStream(data));
    }

    private static byte[] encode(byte[] data, CrossTabIO options) throws IOException
    {
        if (!options.compressed)
        {
            return data;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(out);
        deflater.write(data);
        deflater.close();
        return out.toByteArray();
    }
}
