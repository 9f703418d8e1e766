package com.dranetor.reports.reportdefinition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.StreamRecordReader;
import com.dranetor.reports.common.serialization.StreamRecordWriter;

/**
 * Keeps a copy of an object a command removes: store writes the object as a section saves it,
 * retrieve reads a new object from that copy into a section (for undo).
 */
public class ObjectMoveHelper
{
    /** The format version of the copy. */
    private static final int VERSION = 0x700;

    /** The name of the command the helper belongs to. */
    private final String name;
    private byte[] copy;

    private ObjectMoveHelper(String name)
    {
        this.name = name;
    }

    public static ObjectMoveHelper create(String name)
    {
        return new ObjectMoveHelper(name);
    }

    public String getName()
    {
        return name;
    }

    public boolean hasObject()
    {
        return copy != null;
    }

    public void store(ReportObject object) throws ReportException, SerializationException, ReportLoadException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        object.writeTo(new StreamRecordWriter(out, VERSION));
        copy = out.toByteArray();
    }

    /** A new object read from the stored copy, in the given section. */
    public ReportObject retrieve(ReportSection section) throws ReportException, SerializationException
    {
        return ReportObject.loadObject(new StreamRecordReader(new ByteArrayInputStream(copy), VERSION), section);
    }
}
