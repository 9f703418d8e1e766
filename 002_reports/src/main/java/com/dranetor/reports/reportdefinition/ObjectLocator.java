package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * Where an object sits in the report, as the objects that hold others fill it in while searching
 * (ReportDefinition.getObjectLocator / findObject): the section (area index), the object in it,
 * and inside a grid or container the row, column, cell object, item index, position and kind of
 * the place; matched tells that the search found it. -1 means "not used".
 * It is a kind of BookmarkReference (section, object, row, column and index are the bookmark's).
 */
public class ObjectLocator extends BookmarkReference
{
    public int cellObjectIndex = -1;
    public int position = -1;
    public int kind = -1;
    public boolean matched;

    /** Written field by field, for read. */
    public void writeTo(ObjectWriter writer) throws SerializationException
    {
        writer.writeInt(sectionIndex);
        writer.writeInt(objectIndex);
        writer.writeInt(rowIndex);
        writer.writeInt(columnIndex);
        writer.writeInt(cellObjectIndex);
        writer.writeInt(index);
        writer.writeInt(position);
        writer.writeInt(kind);
        writer.writeBoolean(matched);
    }

    public static ObjectLocator read(RecordReader reader) throws SerializationException
    {
        ObjectLocator locator = new ObjectLocator();
        locator.sectionIndex = reader.readInt();
        locator.objectIndex = reader.readInt();
        locator.rowIndex = reader.readInt();
        locator.columnIndex = reader.readInt();
        locator.cellObjectIndex = reader.readInt();
        locator.index = reader.readInt();
        locator.position = reader.readInt();
        locator.kind = reader.readInt();
        locator.matched = reader.readBoolean();
        return locator;
    }
}
