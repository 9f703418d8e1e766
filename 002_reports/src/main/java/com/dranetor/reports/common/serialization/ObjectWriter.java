package com.dranetor.reports.common.serialization;

import java.awt.Color;

/**
 * Writes objects as nested records. A record is opened with startRecord(type, version, kind),
 * filled with values, and closed with endRecord; records may nest. Each record is stored as a
 * RecordHeader (type 2 bytes, version 2 bytes, body length 4 bytes) followed by its body, so a
 * RecordReader can check the type, tell how much of a record is left and skip what it does not
 * read. StreamRecordWriter writes to a stream; common.io.StreamAdapter to a seekable store.
 *
 * Values are little-endian: booleans and bytes take 1 byte, shorts 2, ints 4, doubles 8. A string
 * is its char count (-1 for null) followed by its UTF-16 chars; a colour is its 4-byte ARGB value
 * (0 for null).
 *
 * The callers name the same operation in several ways (beginRecord, writeTag, writeMarker, endTag,
 * writeEnd, writeCount, writeIndex and so on); those names are plain aliases of the operation they
 * stand for. RecordReader has the matching aliases.
 */
public interface ObjectWriter
{
    /**
     * Opens a record. kind says what the record holds (0 an empty record, 1 plain values, 2 or 4
     * values and nested records); it is a layout note of the caller and is not stored.
     */
    void startRecord(int type, int version, int kind) throws SerializationException;

    /** Closes the innermost open record. */
    void endRecord() throws SerializationException;

    /** Writes the bytes as they are, with no length in front. */
    void writeBytes(byte[] bytes) throws SerializationException;

    /** Flushes and closes the underlying stream. Every record must have been closed. */
    void close() throws SerializationException;

    /** The format version the writer was made for. */
    int getVersion();

    /** The number of records written so far at the top level. */
    int getCurrentIndex();

    default void writeBoolean(boolean value) throws SerializationException
    {
        writeByte(value ? 1 : 0);
    }

    default void writeByte(int value) throws SerializationException
    {
        writeBytes(new byte[] { (byte) value });
    }

    default void writeShort(int value) throws SerializationException
    {
        writeBytes(new byte[] { (byte) value, (byte) (value >> 8) });
    }

    default void writeInt(int value) throws SerializationException
    {
        writeBytes(new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) });
    }

    default void writeDouble(double value) throws SerializationException
    {
        long bits = Double.doubleToLongBits(value);
        writeInt((int) bits);
        writeInt((int) (bits >>> 32));
    }

    default void writeString(String value) throws SerializationException
    {
        if (value == null)
        {
            writeInt(-1);
            return;
        }
        writeInt(value.length());
        byte[] b = new byte[value.length() * 2];
        for (int i = 0; i < value.length(); i++)
        {
            b[i * 2] = (byte) value.charAt(i);
            b[i * 2 + 1] = (byte) (value.charAt(i) >> 8);
        }
        writeBytes(b);
    }

    /** A null colour is written as 0 and reads back as null; other colours as their ARGB value. */
    default void writeColor(Color color) throws SerializationException
    {
        writeInt(color == null ? 0 : color.getRGB());
    }

    default void endBlock() throws SerializationException { endRecord(); }
    default void endElement() throws SerializationException { endRecord(); }
    default void endHeader() throws SerializationException { endRecord(); }
    default void endTag() throws SerializationException { endRecord(); }
    default void writeBlockEnd() throws SerializationException { endRecord(); }
    default void writeEnd() throws SerializationException { endRecord(); }
    default void writeFooter() throws SerializationException { endRecord(); }
    default void dispose() throws SerializationException { close(); }
    default void release() throws SerializationException { close(); }
    default void beginRecord(int type, int version, int kind) throws SerializationException { startRecord(type, version, kind); }
    default void beginBlock(int type, int version, int kind) throws SerializationException { startRecord(type, version, kind); }
    default void beginElement(int type, int version, int kind) throws SerializationException { startRecord(type, version, kind); }
    default void writeBlock(int type, int version, int kind) throws SerializationException { startRecord(type, version, kind); }
    default void writeBlockStart(int type, int version, int kind) throws SerializationException { startRecord(type, version, kind); }
    default void writeHeader(int type, int version, int kind) throws SerializationException { startRecord(type, version, kind); }
    default void writeRecordHeader(int type, int version, int kind) throws SerializationException { startRecord(type, version, kind); }
    default void writeMarker(int type, int version, int kind) throws SerializationException { startRecord(type, version, kind); }
    default void writeTag(int type, int version, int kind) throws SerializationException { startRecord(type, version, kind); }
    default void writeFlag(boolean value) throws SerializationException { writeBoolean(value); }
    default void storeByte(int value) throws SerializationException { writeByte(value); }
    default void writeSignedByte(int value) throws SerializationException { writeByte(value); }
    default void writeUnsignedByte(int value) throws SerializationException { writeByte(value); }
    default void writeInt16(int value) throws SerializationException { writeShort(value); }
    default void writeUInt16(int value) throws SerializationException { writeShort(value); }
    default void writeUnsignedShort(int value) throws SerializationException { writeShort(value); }
    default void writeWord(int value) throws SerializationException { writeShort(value); }
    default void writeSmallInt(int value) throws SerializationException { writeShort(value); }
    default void writeInt32(int value) throws SerializationException { writeInt(value); }
    default void writeUInt32(int value) throws SerializationException { writeInt(value); }
    default void storeInt(int value) throws SerializationException { writeInt(value); }
    default void storeInt32(int value) throws SerializationException { writeInt(value); }
    default void storeUInt32(int value) throws SerializationException { writeInt(value); }
    default void writeUnsignedInt(int value) throws SerializationException { writeInt(value); }
    default void writeLong(int value) throws SerializationException { writeInt(value); }
    default void writeCount(int value) throws SerializationException { writeInt(value); }
    default void writeLength(int value) throws SerializationException { writeInt(value); }
    default void writeSize(int value) throws SerializationException { writeInt(value); }
    default void writeIndex(int value) throws SerializationException { writeInt(value); }
    default void writeIndexValue(int value) throws SerializationException { writeInt(value); }
    default void writeStringIndex(int value) throws SerializationException { writeInt(value); }
    default void writePercentageIndex(int value) throws SerializationException { writeInt(value); }
    default void writeSecondaryIndex(int value) throws SerializationException { writeInt(value); }
    default void writeId(int value) throws SerializationException { writeInt(value); }
    default void writeFlags(int value) throws SerializationException { writeInt(value); }
    default void writeEnum(int value) throws SerializationException { writeInt(value); }
    default void writeEnumValue(int value) throws SerializationException { writeInt(value); }
    default void writeEnumCode(int value) throws SerializationException { writeInt(value); }
    default void writeCode(int value) throws SerializationException { writeInt(value); }
    default void writeKind(int value) throws SerializationException { writeInt(value); }
    default void writeTypeCode(int value) throws SerializationException { writeInt(value); }
    default void writeFormatCode(int value) throws SerializationException { writeInt(value); }
    default void writeOperation(int value) throws SerializationException { writeInt(value); }
    default void write(String value) throws SerializationException { writeString(value); }
    default void write(byte value) throws SerializationException { writeByte(value); }
    default void addString(String value) throws SerializationException { writeString(value); }
    default void writeHyperlink(String value) throws SerializationException { writeString(value); }
    default void writeValue(String value) throws SerializationException { writeString(value); }
    default void writeColour(Color color) throws SerializationException { writeColor(color); }
}
