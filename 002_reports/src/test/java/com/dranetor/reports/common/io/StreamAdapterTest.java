/*
 * Writes one string value with a size of 12, then reads the size and the value bytes back.
 */
package com.dranetor.reports.common.io;

import static org.junit.Assert.assertEquals;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;

import org.junit.Test;

public class StreamAdapterTest
{
    @Test
    public void aValueIsWrittenAfterItsSizeAndReadsBackThroughFromBytes() throws Exception
    {
        StreamAdapter stream = new StreamAdapter(new OutputStream2());
        stream.writeValue(ValueType.STRING, StringValue.fromString("Nord"), 12);
        // seek(0) goes back to the start, where the size was written first.
        stream.seek(0);
        int size = stream.readInt();
        byte[] b = new byte[size];
        stream.readBytes(b);
        assertEquals(12, size);
        assertEquals(StringValue.fromString("Nord"), FieldValue.fromBytes(b, 0, size, ValueType.STRING, false, stream.getVersion()));
        // The size int plus the 12 value bytes make a length of 16, so the size takes 4 bytes.
        assertEquals(16, stream.getLength());
    }
}
