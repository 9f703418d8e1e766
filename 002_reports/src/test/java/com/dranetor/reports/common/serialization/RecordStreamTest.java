/*
 * Writes records with StreamRecordWriter into memory and reads them with StreamRecordReader. The
 * tests check nested records, the skipping of values a reader leaves unread, a wrong record type
 * and a refused record version.
 */
package com.dranetor.reports.common.serialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.dranetor.reports.common.io.MemoryStream;

import java.awt.Color;

import org.junit.Test;

public class RecordStreamTest
{
    @Test
    public void nestedRecordsReadBackAndUnreadValuesAreSkipped() throws Exception
    {
        MemoryStream out = new MemoryStream();
        ObjectWriter writer = new StreamRecordWriter(out, 1792);
        writer.startRecord(241, 1792, 2);
        writer.startRecord(240, 1792, 1);
        writer.writeBoolean(true);
        writer.writeShort(-2);
        writer.writeString("name");
        writer.writeString(null);
        writer.writeColor(Color.RED);
        writer.writeDouble(2.5);
        writer.writeInt(99); // a value this reader does not know about
        writer.endRecord();
        writer.writeInt(7);
        writer.endRecord();
        writer.startRecord(235, 1792, 0);
        writer.endRecord();
        writer.close();

        RecordReader reader = new StreamRecordReader(out.toInputStream(), 1792);
        reader.startRecord(241, 1792, 101);
        reader.startRecord(240, 1792, 101);
        assertEquals(true, reader.readBoolean());
        assertEquals(-2, reader.readShort());
        assertEquals("name", reader.readString());
        assertNull(reader.readString());
        assertEquals(Color.RED, reader.readColor());
        assertEquals(2.5, reader.readDouble(), 0);
        // Ending the inner record skips the unread 99, so reading in the outer record moves on to
        // the 7.
        reader.endRecord();
        // Only the int 7 is left in the outer record, which is 4 bytes.
        assertEquals(4, reader.remaining());
        assertEquals(7, reader.readInt());
        reader.endRecord();
        // readHeader reads the next record's header, and the empty record 235 then holds no bytes.
        assertEquals(235, reader.readHeader(null).type);
        assertEquals(0, reader.remaining());
        reader.endRecord();
    }

    @Test
    public void anUnexpectedRecordLeavesItsHeaderUnread() throws Exception
    {
        MemoryStream out = new MemoryStream();
        ObjectWriter writer = new StreamRecordWriter(out, 1792);
        writer.startRecord(101, 1792, 1);
        writer.writeInt(5);
        writer.endRecord();

        RecordReader reader = new StreamRecordReader(out.toInputStream(), 1792);
        try
        {
            // Asking for record 100 while 101 is next throws UnexpectedRecordException.
            reader.startRecord(100, 1792, 101);
            fail("record 100 is not next");
        }
        catch (UnexpectedRecordException expected)
        {
        }
        // The failed call left the header unread, so the same record now opens as 101.
        reader.startRecord(101, 1792, 101);
        assertEquals(5, reader.readInt());
        try
        {
            // Reading past the one int in the record throws SerializationException instead of
            // reading on.
            reader.readInt();
            fail("the record holds one int");
        }
        catch (SerializationException expected)
        {
        }
    }

    @Test(expected = SerializationException.class)
    public void aRecordOfANewerMajorVersionIsRefused() throws Exception
    {
        MemoryStream out = new MemoryStream();
        ObjectWriter writer = new StreamRecordWriter(out, 0x800);
        // The record is written under version 0x801 and is refused by a reader opened at 1792 that
        // asks for 0x701.
        writer.startRecord(44, 0x801, 1);
        writer.endRecord();

        new StreamRecordReader(out.toInputStream(), 1792).startRecord(44, 0x701, 2);
    }
}
