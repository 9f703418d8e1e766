/*
 * Round-trips field values through fixed byte buffers with FieldValue.toBytes and fromBytes.
 */
package com.dranetor.reports.common.value;

import static org.junit.Assert.assertEquals;

import com.dranetor.reports.common.io.StringCodec;

import org.junit.Test;

public class FieldValueBytesTest {
    private final StringCodec codec = new StringCodec();

    @Test
    public void cellValuesKeepTheirTypeAndTextStopsAtTheFirstNul() {
        byte[] b = new byte[12];
        CurrencyValue.fromDouble(-12.5).toBytes(b, 0, b.length, ValueType.CELL_VALUE, this.codec);
        // A currency value stored as a cell value reads back as a currency value of the same
        // amount.
        assertEquals(CurrencyValue.fromDouble(-12.5), FieldValue.fromBytes(b, 0, b.length, ValueType.CELL_VALUE, false, this.codec));

        StringValue.fromString("abcdefgh").toBytes(b, 0, b.length, ValueType.CELL_VALUE, this.codec);
        // Only abcde of the eight letters comes back out of the 12-byte cell.
        assertEquals("abcde", ((StringValue) FieldValue.fromBytes(b, 0, b.length, ValueType.CELL_VALUE, false, this.codec)).getString());
        StringValue.fromString("ab").toBytes(b, 0, b.length, ValueType.STRING, this.codec);
        // The buffer still holds the earlier letters after ab, yet the read stops at the first NUL
        // and gives ab.
        assertEquals("ab", ((StringValue) FieldValue.fromBytes(b, 0, b.length, ValueType.STRING, false, this.codec)).getString());
    }

    @Test
    public void integersAreSignedOrUnsignedByTypeAndANullValueIsZeros() {
        byte[] b = { (byte) 0xfe, (byte) 0xff };
        assertEquals(-2, ((NumericValue) FieldValue.fromBytes(b, 0, 2, ValueType.INT16S, false, this.codec)).getInt());
        // The bytes fe ff give -2 when read as signed 16 bits and 65534 when read as unsigned,
        // both from the bit pattern 0xfffe.
        assertEquals(65534, ((NumericValue) FieldValue.fromBytes(b, 0, 2, ValueType.INT16U, false, this.codec)).getInt());

        FieldValue.toBytes(null, b, 0, 2, ValueType.INT16S, this.codec);
        assertEquals(0, ((NumericValue) FieldValue.fromBytes(b, 0, 2, ValueType.INT16S, false, this.codec)).getInt());
    }
}
