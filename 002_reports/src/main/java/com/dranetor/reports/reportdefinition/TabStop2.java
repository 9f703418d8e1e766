/*
 * Holds one tab stop as a position and an alignment, and writes or reads them as two bare ints
 * with no record around them, so a caller must read them back at the same point in the stream
 * where they were written.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * A tab stop of a paragraph: its position in twips and how text aligns on it. Stored as the
 * position and the alignment code.
 */
public class TabStop2
{
    private int position;
    private AlignmentType alignment = AlignmentType.defaultAlignment;

    /**
     * Leaves position 0 and the default alignment; readTabStop relies on it before readFrom
     * overwrites both.
     */
    public TabStop2()
    {
    }

    public TabStop2(int position, AlignmentType alignment)
    {
        this.position = position;
        this.alignment = alignment;
    }

    public int getPosition()
    {
        return position;
    }

    public AlignmentType getAlignment()
    {
        return alignment;
    }

    public void write(ObjectWriter writer) throws SerializationException
    {
        writer.writeInt(position);
        // The alignment is stored as its ordinal, so reordering the AlignmentType constants
        // changes what stored tab stops mean.
        writer.writeInt(alignment.ordinal());
    }

    public void readFrom(RecordReader reader) throws SerializationException
    {
        position = reader.readInt();
        // Reads in write order; an ordinal outside AlignmentType throws
        // ArrayIndexOutOfBoundsException after position has already been replaced.
        alignment = AlignmentType.values()[reader.readInt()];
    }

    public static TabStop2 readTabStop(RecordReader reader) throws SerializationException
    {
        TabStop2 stop = new TabStop2();
        stop.readFrom(reader);
        return stop;
    }
}
