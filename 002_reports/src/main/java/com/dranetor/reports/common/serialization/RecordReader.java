package com.dranetor.reports.common.serialization;

import java.awt.Color;

/**
 * Reads back what an ObjectWriter wrote. startRecord(type, version, mode) opens the next record,
 * which must be of that type; endRecord skips what is left of the innermost record and closes it,
 * so a record written by a newer program with more values at its end still reads. Reading past
 * the end of the open record is an error. StreamRecordReader reads a stream;
 * common.io.StreamAdapter a seekable store.
 *
 * A record written with a newer major version (version >> 8) than the one asked for is refused.
 * The third argument of startRecord and its aliases is a note of the caller on how it reads the
 * record; it does not change what is read.
 *
 * The aliases (readTag, readMarker, readEnd, readCount, readIndex and so on) are the callers'
 * names for the same operations; they match the aliases of ObjectWriter.
 */
public interface RecordReader
{
    /** Fills header with the next record's header without consuming it. */
    RecordHeader peekRecord(RecordHeader header) throws SerializationException;

    /** Opens the next record whatever its type, and returns its header (filled into header if given). */
    RecordHeader readHeader(RecordHeader header) throws SerializationException;

    /** Skips what is left of the innermost open record and closes it. */
    void endRecord() throws SerializationException;

    /** The number of bytes left in the innermost open record, or in the stream when none is open. */
    int remaining() throws SerializationException;

    /** Reads count bytes as they are. */
    byte[] readBytes(int count) throws SerializationException;

    /** Closes the stream. */
    void close() throws SerializationException;

    /**
     * Opens the next record.
     * @throws UnexpectedRecordException if the next record is of another type, or no record is
     *         left; the header is not consumed then
     */
    default RecordHeader startRecord(int type, int version, int mode) throws SerializationException
    {
        RecordHeader header = peekRecord(new RecordHeader());
        if (header.type != type)
        {
            throw new UnexpectedRecordException("expected record " + type + " but found record " + header.type);
        }
        if ((header.version >> 8) > (version >> 8))
        {
            throw new SerializationException("record " + type + " has version 0x" + Integer.toHexString(header.version)
                + ", newer than 0x" + Integer.toHexString(version));
        }
        return readHeader(header);
    }

    /** Skips the whole next record, whatever its type. */
    default void skipRecord() throws SerializationException
    {
        readHeader(null);
        endRecord();
    }

    default boolean readBoolean() throws SerializationException
    {
        return readByte() != 0;
    }

    /** A signed byte. */
    default int readByte() throws SerializationException
    {
        return readBytes(1)[0];
    }

    /** A signed short. */
    default int readShort() throws SerializationException
    {
        byte[] b = readBytes(2);
        return (short) ((b[0] & 0xff) | (b[1] << 8));
    }

    default int readInt() throws SerializationException
    {
        byte[] b = readBytes(4);
        return (b[0] & 0xff) | ((b[1] & 0xff) << 8) | ((b[2] & 0xff) << 16) | (b[3] << 24);
    }

    default double readDouble() throws SerializationException
    {
        long low = readInt() & 0xffffffffL;
        long high = readInt();
        return Double.longBitsToDouble((high << 32) | low);
    }

    default String readString() throws SerializationException
    {
        int length = readInt();
        if (length < 0)
        {
            return null;
        }
        byte[] b = readBytes(length * 2);
        char[] chars = new char[length];
        for (int i = 0; i < length; i++)
        {
            chars[i] = (char) ((b[i * 2] & 0xff) | ((b[i * 2 + 1] & 0xff) << 8));
        }
        return new String(chars);
    }

    default Color readColor() throws SerializationException
    {
        int argb = readInt();
        return argb == 0 ? null : new Color(argb, true);
    }

    default RecordHeader beginRecord(int type, int version, int mode) throws SerializationException { return startRecord(type, version, mode); }
    default RecordHeader beginBlock(int type, int version, int mode) throws SerializationException { return startRecord(type, version, mode); }
    default RecordHeader checkHeader(int type, int version, int mode) throws SerializationException { return startRecord(type, version, mode); }
    default RecordHeader expectHeader(int type, int version, int mode) throws SerializationException { return startRecord(type, version, mode); }
    default RecordHeader expectRecord(int type, int version, int mode) throws SerializationException { return startRecord(type, version, mode); }
    default RecordHeader openRecord(int type, int version, int mode) throws SerializationException { return startRecord(type, version, mode); }
    default RecordHeader readBlock(int type, int version, int mode) throws SerializationException { return startRecord(type, version, mode); }
    default RecordHeader readBlockStart(int type, int version, int mode) throws SerializationException { return startRecord(type, version, mode); }
    default RecordHeader readHeader(int type, int version, int mode) throws SerializationException { return startRecord(type, version, mode); }
    default RecordHeader readInt(int type, int version, int mode) throws SerializationException { return startRecord(type, version, mode); }
    default RecordHeader readMarker(int type, int version, int mode) throws SerializationException { return startRecord(type, version, mode); }
    default RecordHeader readRecord(int type, int version, int mode) throws SerializationException { return startRecord(type, version, mode); }
    default RecordHeader readRecordHeader(int type, int version, int mode) throws SerializationException { return startRecord(type, version, mode); }
    default RecordHeader readRecordStart(int type, int version, int mode) throws SerializationException { return startRecord(type, version, mode); }
    default RecordHeader readTag(int type, int version, int mode) throws SerializationException { return startRecord(type, version, mode); }
    default RecordHeader readHeader() throws SerializationException { return readHeader(null); }
    default RecordHeader readRecordHeader(RecordHeader header) throws SerializationException { return readHeader(header); }
    default void closeRecord() throws SerializationException { endRecord(); }
    default void endBlock() throws SerializationException { endRecord(); }
    default void endHeader() throws SerializationException { endRecord(); }
    default void finishRecord() throws SerializationException { endRecord(); }
    default void readBlockEnd() throws SerializationException { endRecord(); }
    default void readEnd() throws SerializationException { endRecord(); }
    default void readStart() throws SerializationException { endRecord(); }
    default void skipRemaining() throws SerializationException { endRecord(); }
    default void skipRestOfRecord() throws SerializationException { readBytes(remaining()); }
    default void skipToRecordEnd() throws SerializationException { endRecord(); }
    default int available() throws SerializationException { return remaining(); }
    default int bytesLeftInRecord() throws SerializationException { return remaining(); }
    default int bytesRemaining() throws SerializationException { return remaining(); }
    default int getExtraCount() throws SerializationException { return remaining(); }
    default int getRemaining() throws SerializationException { return remaining(); }
    default int getRemainingBytes() throws SerializationException { return remaining(); }
    default int getRemainingInRecord() throws SerializationException { return remaining(); }
    default int getRemainingLength() throws SerializationException { return remaining(); }
    default int getRemainingSize() throws SerializationException { return remaining(); }
    default int remainingBytes() throws SerializationException { return remaining(); }
    default int remainingCount() throws SerializationException { return remaining(); }
    default int remainingInRecord() throws SerializationException { return remaining(); }
    default int remainingLength() throws SerializationException { return remaining(); }
    default void dispose() throws SerializationException { close(); }
    default void release() throws SerializationException { close(); }
    default boolean isPresent() throws SerializationException { return readBoolean(); }
    default boolean readFlag() throws SerializationException { return readBoolean(); }
    default boolean readIsPercentage() throws SerializationException { return readBoolean(); }
    default int readSignedByte() throws SerializationException { return readByte(); }
    default int readUnsignedByte() throws SerializationException { return readByte() & 0xff; }
    /** Skips one stored item byte. */
    default void skipItem() throws SerializationException { readBytes(1); }
    /** Skips the null flag in front of a field reference. */
    default void skipFieldTag() throws SerializationException { readString(); }
    default int readInt16() throws SerializationException { return readShort(); }
    default int readSmallInt() throws SerializationException { return readShort(); }
    default int readUInt16() throws SerializationException { return readShort() & 0xffff; }
    default int readUnsignedShort() throws SerializationException { return readShort() & 0xffff; }
    default int readWord() throws SerializationException { return readShort() & 0xffff; }
    default int readInt32() throws SerializationException { return readInt(); }
    default int readUInt32() throws SerializationException { return readInt(); }
    default int readLong() throws SerializationException { return readInt(); }
    default int readDateTimePart() throws SerializationException { return readInt(); }
    default int readCount() throws SerializationException { return readInt(); }
    default int readLength() throws SerializationException { return readInt(); }
    default int readSize() throws SerializationException { return readInt(); }
    default int readIndex() throws SerializationException { return readInt(); }
    default int readValue() throws SerializationException { return readInt(); }
    default int readPercentageIndex() throws SerializationException { return readInt(); }
    default int readSecondaryIndex() throws SerializationException { return readInt(); }
    default int readId() throws SerializationException { return readInt(); }
    default int readFlags() throws SerializationException { return readInt(); }
    default int readEnum() throws SerializationException { return readInt(); }
    default int readEnumValue() throws SerializationException { return readInt(); }
    default int readEnumCode() throws SerializationException { return readInt(); }
    default int readCode() throws SerializationException { return readInt(); }
    default int readKind() throws SerializationException { return readInt(); }
    default int readType() throws SerializationException { return readUnsignedByte(); }
    default int readFormatType() throws SerializationException { return readInt(); }
    default int readOperation() throws SerializationException { return readInt(); }
    default Color readColour() throws SerializationException { return readColor(); }
}
