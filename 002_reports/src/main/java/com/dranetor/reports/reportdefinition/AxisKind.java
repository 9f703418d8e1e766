package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * The spacing and on/off settings of a grid (cross-tab or OLAP grid) along its axes: for each
 * place (AxisDirection: gaps between rows, columns and groups, headers, edges, label separators,
 * and the layout flags nest, repeat row labels ...) a spacing in twips and whether it is on.
 */
public class AxisKind
{
    /** The places of a grid a spacing or flag applies to. */
    public static enum AxisDirection
    {
        ROW_GAP, COLUMN_GAP, ROW_GROUP_GAP, COLUMN_GROUP_GAP, ROW_SPACING, COLUMN_SPACING,
        ROW_HEADER, COLUMN_HEADER, ROW_AREA_START, ROW_AREA_END, COLUMN_AREA_START, COLUMN_AREA_END,
        KEEP_START, KEEP_END, WRAP_START, WRAP_END, LEFT_BORDER, RIGHT_BORDER, VERTICAL, horizontal,
        SUPPRESS_COLUMNS, NEST, REPEAT_ROW_LABELS, HIGHLIGHT_GROUPS,
        TOP, BOTTOM, LEFT, RIGHT, BOTTOM_EDGE, RIGHT_EDGE, HEADER_BOTTOM, HEADER_SIDE, HEADER_SPACING,
        FOOTER_PADDING, FOOTER_SPACING, GROUP_FOOTER, INNER_HORIZONTAL, INNER_VERTICAL,
        ROW_SEPARATOR, COLUMN_SEPARATOR, ROW_LABEL_SEPARATOR, COLUMN_LABEL_SEPARATOR,
        ROW_LABEL_INNER, ROW_LABEL_OUTER, ROW_LABEL_HORIZONTAL, COLUMN_LABEL_INNER, COLUMN_LABEL_OUTER,
        COLUMN_LABEL_VERTICAL
    }

    private final int[] spacing = new int[AxisDirection.values().length];
    private final boolean[] enabled = new boolean[AxisDirection.values().length];
    private final LineFormat[] lineFormats = new LineFormat[AxisDirection.values().length];

    /** The format of the lines drawn at the place (null when none is set). */
    public LineFormat getLineFormat(AxisDirection direction)
    {
        return lineFormats[direction.ordinal()];
    }

    public void setLineFormat(AxisDirection direction, LineFormat format)
    {
        lineFormats[direction.ordinal()] = format;
    }

    public int getSpacing(AxisDirection direction)
    {
        return spacing[direction.ordinal()];
    }

    public boolean isEnabled(AxisDirection direction)
    {
        return enabled[direction.ordinal()];
    }

    public void setEnabled(AxisDirection direction, boolean on)
    {
        enabled[direction.ordinal()] = on;
    }

    /** Writes every place's spacing and flag (the count first), for readFrom. */
    public void writeTo(ObjectWriter writer) throws SerializationException
    {
        writer.writeInt(spacing.length);
        for (int i = 0; i < spacing.length; i++)
        {
            writer.writeInt(spacing[i]);
            writer.writeBoolean(enabled[i]);
        }
    }

    /** Reads what writeTo wrote; places the stream has beyond the known ones are skipped. */
    public void readFrom(RecordReader reader) throws SerializationException
    {
        int count = reader.readInt();
        for (int i = 0; i < count; i++)
        {
            int value = reader.readInt();
            boolean on = reader.readBoolean();
            if (i < spacing.length)
            {
                spacing[i] = value;
                enabled[i] = on;
            }
        }
    }

    /** Reads the settings kept in their own record of type tag. */
    public void readFrom(RecordReader reader, int tag) throws SerializationException
    {
        reader.startRecord(tag, 0x700, 0x65);
        readFrom(reader);
        reader.endRecord();
    }
}
