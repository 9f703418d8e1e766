package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.SerializationFormatException;

/**
 * Writes which kind of report object follows (a short code per object class) and, when reading,
 * creates an empty object of that kind in the section; the object then loads its own content
 * (ReportObject.save writes the header first, readObject creates the object and loads it).
 */
public class FieldSerializer
{
    static final int FIELD = 1;
    static final int TEXT = 2;
    static final int FIELD_HEADING = 3;
    static final int LINE = 4;
    static final int BOX = 5;
    static final int SUBREPORT = 6;
    static final int CROSS_TAB = 7;
    static final int OLAP_GRID = 8;
    static final int GRAPH = 9;
    static final int SIZED_SECTION = 10;
    static final int BLOB_FIELD = 11;
    static final int PICTURE = 12;

    /** The code of the object's class (subclasses are tested before their bases). */
    static int kindOf(ReportObject object) throws SerializationException
    {
        if (object instanceof BlobFieldObject)
            return BLOB_FIELD;
        if (object instanceof FieldObject)
            return FIELD;
        if (object instanceof FieldHeading)
            return FIELD_HEADING;
        if (object instanceof TextObject2)
            return TEXT;
        if (object instanceof LineObject)
            return LINE;
        if (object instanceof BoxElement)
            return BOX;
        if (object instanceof SubreportObject)
            return SUBREPORT;
        if (object instanceof CrossTabReportObject)
            return CROSS_TAB;
        if (object instanceof OlapGridObject)
            return OLAP_GRID;
        if (object instanceof GraphObject)
            return GRAPH;
        if (object instanceof SizedSection)
            return SIZED_SECTION;
        if (object instanceof BitmapObject)
            return PICTURE;
        throw new SerializationFormatException(ReportDefinitionResources.getFactory(), "UnknownReportObjectKind");
    }

    public static void writeHeader(ReportObject object, ObjectWriter writer) throws SerializationException
    {
        writer.writeShort(kindOf(object));
    }

    /** Reads the header writeHeader wrote and creates an empty object of that kind in the section. */
    public static ReportObject createObject(RecordReader reader, ReportSection section) throws SerializationException
    {
        switch (reader.readShort())
        {
            case FIELD:
                return FieldObject.createInSection(section);
            case TEXT:
                return new TextObject2(section);
            case FIELD_HEADING:
                return FieldHeading.create(section);
            case LINE:
                return new LineObject(section);
            case BOX:
                return new BoxElement(section);
            case SUBREPORT:
                return new SubreportObject(section);
            case CROSS_TAB:
                return new CrossTabReportObject(section);
            case OLAP_GRID:
                return new OlapGridObject(section);
            case GRAPH:
                return new GraphObject(section);
            case SIZED_SECTION:
                return new SizedSection(section);
            case BLOB_FIELD:
                return BlobFieldObject.createInSection(section);
            case PICTURE:
                return new BitmapObject(section);
            default:
                throw new SerializationFormatException(ReportDefinitionResources.getFactory(), "UnknownReportObjectKind");
        }
    }

    /** Same as createObject: the caller loads the object's content. */
    public static ReportObject read(RecordReader reader, ReportSection section) throws SerializationException
    {
        return createObject(reader, section);
    }

    /** The whole object: created from its header, then loaded (ReportObject.readObject). */
    public static ReportObject readObject(RecordReader reader, ReportSection section) throws SerializationException, com.dranetor.reports.common.ReportException
    {
        return ReportObject.readObject(reader, section);
    }
}
