package com.dranetor.reports.reportdefinition;

/**
 * Where a report object sits: the (sub)report, the section (area index), the object in the section
 * and, for an object nested in a grid or container, the row, column, slot, item or element in it.
 * -1 means "not used". ReportSection.locateObject fills one in, ReportSection.getObjectAt resolves it.
 */
public class BookmarkReference
{
    public int index = -1;
    public int reportIndex = -1;
    public int sectionIndex = -1;
    public int rowIndex = -1;
    public int columnIndex = -1;
    public int objectIndex = -1;
    public int instanceIndex = -1;
    public int slotIndex = -1;
    public int itemIndex = -1;
    public int elementIndex = -1;
    public boolean isNested = false;

    public BookmarkReference()
    {
    }

    public BookmarkReference(int reportIndex, int sectionIndex, int rowIndex, int columnIndex, int objectIndex, int instanceIndex)
    {
        this.reportIndex = reportIndex;
        this.sectionIndex = sectionIndex;
        this.rowIndex = rowIndex;
        this.columnIndex = columnIndex;
        this.objectIndex = objectIndex;
        this.instanceIndex = instanceIndex;
    }

    public int getReportIndex()
    {
        return reportIndex;
    }

    public int getSectionIndex()
    {
        return sectionIndex;
    }

    public int getRowIndex()
    {
        return rowIndex;
    }

    public int getColumnIndex()
    {
        return columnIndex;
    }

    public int getObjectIndex()
    {
        return objectIndex;
    }

    public int getInstanceIndex()
    {
        return instanceIndex;
    }
}
