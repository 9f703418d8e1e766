package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.dranetor.reports.common.ChangeEvent;

/**
 * The base of the parts of a report a chart or value grid is built from (the group definitions of
 * a chart, the section element collection of a grid): the report model they belong to, their group
 * conditions (GroupOptions2), the group level they start at and their summary areas (SummaryField2).
 */
public abstract class ReportPartBase extends ChartNode
{
    protected final ReportDefinition parentModel;
    /** The same report as parentModel (subclasses use this name). */
    protected final ReportDefinition reportDefinition;
    protected final List groupConditions = new ArrayList();
    protected int groupLevel;
    protected final List areas = new ArrayList();
    /** Whether the part's values roll up into summaries of its groups. */
    public boolean rollsUp = false;
    /** Whether the part's groups can be drilled down into. */
    public boolean hasDrillDown = false;

    protected ReportPartBase(ReportDefinition parentModel)
    {
        super(parentModel);
        this.parentModel = parentModel;
        this.reportDefinition = parentModel;
    }

    public ReportDefinition getReportModel()
    {
        return parentModel;
    }

    public ReportDefinition getReportDefinition()
    {
        return parentModel;
    }

    /** The group level the part starts at (0 = whole report). */
    public int getGroupLevel()
    {
        return groupLevel;
    }

    public int getConditionCount()
    {
        return groupConditions.size();
    }

    public int getConditionFieldCount()
    {
        return getConditionCount();
    }

    public ReportGroupDefinitions getGroupDefinition(int index)
    {
        return (ReportGroupDefinitions)groupConditions.get(index);
    }

    public ReportGroupDefinitions getGroup(int index)
    {
        return getGroupDefinition(index);
    }

    /**
     * The index of the group condition on the chart's group axis (series false) or series axis
     * (series true): the series take condition 0 when they are in columns, else condition 1; -1
     * when the part has no condition there.
     */
    public int getConditionIndex(boolean series, boolean seriesInColumns)
    {
        int index = series == seriesInColumns ? 0 : 1;
        return index < getConditionCount() ? index : -1;
    }

    /** The field group condition i groups on. */
    public FieldDefinition2 getConditionField(int index)
    {
        return getGroupDefinition(index).getConditionField();
    }

    /** Drops every group condition; GroupOptions2 conditions are reset as they go. Package access: SectionElementCollection overrides it. */
    void clearGroupDefinitions()
    {
        for(int i = 0; i < groupConditions.size(); i++)
        {
            Object c = groupConditions.get(i);
            if(c instanceof GroupOptions2)
                ((GroupOptions2)c).reset();
        }
        groupConditions.clear();
    }

    public int getAreaCount()
    {
        return areas.size();
    }

    public SummaryField2 getArea(int index)
    {
        return (SummaryField2)areas.get(index);
    }

    public void addArea(SummaryField2 field)
    {
        areas.add(field);
    }

    public void removeArea(int index)
    {
        areas.remove(index);
    }

    public void clearAreas()
    {
        areas.clear();
    }

    /** The fields the part uses: its condition fields and its summary areas. */
    public void collectReferences(Set references, TraversalContext context)
    {
        for(int i = 0; i < groupConditions.size(); i++)
        {
            FieldDefinition2 f = getConditionField(i);
            if(f != null)
                references.add(f);
        }
        for(int i = 0; i < areas.size(); i++)
        {
            if(areas.get(i) != null)
                references.add(areas.get(i));
        }
    }

    /** Subclasses react to report changes (deleted fields, changed groups); the base keeps nothing to update. */
    public void onEvent(Object source, ChangeEvent changeEvent, Object value)
    {
    }

    /** Moved under another pair: the part starts at that pair's group level. */
    void onParentChanged(SectionLayout sectionLayout)
    {
        groupLevel = sectionLayout != null ? sectionLayout.getGroupLevel() : 0;
    }

    /** Lets go of conditions and areas. */
    void release()
    {
        clearGroupDefinitions();
        clearAreas();
    }

    public boolean isDrillDownEnabled()
    {
        return hasDrillDown;
    }

    /** The rows of the part: one per group condition. */
    public int getRowCount()
    {
        return getConditionCount();
    }
}
