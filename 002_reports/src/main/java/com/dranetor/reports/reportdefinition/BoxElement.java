package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.enums.LineStyle;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

import java.awt.Color;

/**
 * A box drawn around an area of the report: a drawing object from its top-left corner (start) to
 * its bottom-right corner (end point, possibly in a later section), with square or rounded corners.
 * Stored like a line: record 172 (common content, rounded flag), the properties, an empty record 173.
 */
public class BoxElement extends DrawingObject
{
    /** The corners are rounded. */
    private boolean rounded;

    BoxElement(ReportSection section)
    {
        super(section);
    }

    /**
     * A box from its top-left corner in the section to its bottom-right corner in the end section,
     * with the style, width and colour of its border, its fill colour (null: none) and drop shadow.
     */
    BoxElement(ReportSection section, BorderDefaults start, ReportSection endSection, BorderDefaults end, LineStyle style,
               int width, Color color, Color fillColor, boolean dropShadow, boolean rounded, boolean extendToBottom)
    {
        super(section, start, endSection, end, style, width, color, extendToBottom);
        setLineStyle(style);
        this.adornmentProperties = this.adornmentProperties.setBackColour(fillColor).setDropShadow(dropShadow);
        this.rounded = rounded;
    }

    public boolean isBoxObject()
    {
        return true;
    }

    public boolean isRounded()
    {
        return rounded;
    }

    void setRounded(boolean rounded)
    {
        this.rounded = rounded;
    }

    /** The style of the box's border (all four sides carry the same). */
    public LineStyle getLineStyle()
    {
        return this.adornmentProperties.getTopLineStyle();
    }

    void setLineStyle(LineStyle style)
    {
        this.adornmentProperties = this.adornmentProperties.setTopLineStyle(style).setBottomLineStyle(style)
            .setLeftLineStyle(style).setRightLineStyle(style);
    }

    /** The distance from the box's top to the inside of its top border. */
    public int getTopInset()
    {
        return getAdornmentProperties().getInsets().getTop();
    }

    void writeContent(ObjectWriter writer, ReportDefinition definition) throws ReportException, SerializationException
    {
        writer.startRecord(172, 1792, 1);
        super.writeContent(writer, definition);
        writer.writeBoolean(this.rounded);
        writer.endRecord();
        super.writeProperties(writer, definition);
        writer.startRecord(173, 1792, 0);
        writer.endRecord();
    }

    /** Reads a box as writeContent wrote it (createFromReader has only peeked at record 172). */
    static ReportObject readBox(RecordReader reader, ReportDefinition definition, ReportSection section) throws ReportException, SerializationException
    {
        BoxElement box = new BoxElement(section);
        reader.readHeader();
        box.readContent(reader, definition);
        box.rounded = reader.readBoolean();
        reader.endRecord();
        box.readInSection(reader, definition, section);
        reader.readRecordHeader(173, 1792, 101);
        reader.endRecord();
        return box;
    }
}
