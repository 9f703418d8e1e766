package com.dranetor.reports.reportdefinition;

/**
 * A cross-tab kind of grid object (cross-tab, OLAP grid: CrossTabBase and its subclasses). The
 * report keeps them in its cross-tab list and tells them apart by a short id
 * (ReportDefinition.allocateCrossTabId, findCrossTabById).
 */
public abstract class CrossTabObject extends GridObject
{
    private short id;

    CrossTabObject(SectionContract section)
    {
        super(section);
    }

    CrossTabObject(SectionContract section, ReportObjectProperties objectProperties, AdornmentProperties adornmentProperties)
    {
        super(section, objectProperties, adornmentProperties);
    }

    public short getId()
    {
        return id;
    }

    void setId(short id)
    {
        this.id = id;
    }

    /** the cross-tab's id: grid group names pack it above the row/column position. */
    int getObjectIndex()
    {
        return id;
    }

    public abstract int getGroupCount();

    abstract GroupDefinition getGroup(int index);

    /** the group options of group n (row groups first): grid group names pack n in their low byte. */
    ReportGroupDefinitions getCrossTabGroup(int index)
    {
        return getGroup(index).getGroup();
    }

    /** the grid has its first row, column and cell (an incomplete one cannot be formatted). */
    abstract boolean isComplete();

    /** one of its groups groups hierarchically. */
    boolean isHierarchical()
    {
        for (int i = 0; i < getGroupCount(); i++)
        {
            if (getGroup(i).getGroup().isGroupHierarchically())
            {
                return true;
            }
        }
        return false;
    }
}
