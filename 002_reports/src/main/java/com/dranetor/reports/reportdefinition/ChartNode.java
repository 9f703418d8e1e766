package com.dranetor.reports.reportdefinition;

import java.util.Set;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.SerializationException;

/**
 * The data a chart (or analysis grid) is drawn from: group definitions (GroupDefinition2), the
 * elements of a section (SectionElementCollection) or a cross-tab's value grid (ValueGridField).
 * A chart definition attaches its node under its instance id; the node sits in the area pair of
 * the section its chart is in.
 */
public abstract class ChartNode implements AreaPairContainer
{
    /** The report the node belongs to. */
    protected final ReportDefinition document;
    /** The id of the chart the node is attached to; -1 while detached. */
    private int chartId = -1;
    private SectionLayout areaPair;

    /** A node whose subclass keeps the report itself (see getDocument). */
    protected ChartNode()
    {
        this(null);
    }

    protected ChartNode(ReportDefinition document)
    {
        this.document = document;
    }

    /**
     * A new node with the defaults of the given chart style: cross-tab charts take a value grid,
     * field charts the elements of a section, every other style group definitions.
     */
    public static ChartNode create(ChartStyle style, ReportDefinition document)
    {
        if (style == ChartStyle.CROSS_TAB)
        {
            return new ValueGridField(document);
        }
        if (style == ChartStyle.FIELD)
        {
            return new SectionElementCollection(document);
        }
        if (style == ChartStyle.OLAP_GRID)
        {
            throw new IllegalArgumentException("OlapChartsNotSupported");
        }
        return new GroupDefinition2(document);
    }

    /** Same as create. */
    public static ChartNode fromStyle(ChartStyle style, ReportDefinition document)
    {
        return create(style, document);
    }

    public ReportDefinitionView getDocument()
    {
        return document;
    }

    /** Attaches the node to the chart with the given instance id. */
    void attach(int chartId)
    {
        this.chartId = chartId;
    }

    void detach()
    {
        this.chartId = -1;
    }

    /** Whether the node is attached to a chart. */
    public boolean isEnabled()
    {
        return chartId != -1;
    }

    /** The kind of the node; group definitions unless a subclass says otherwise. */
    public ValueGridSpec getKind()
    {
        return ValueGridSpec.DEFAULT;
    }

    public ValueGridSpec getType()
    {
        return getKind();
    }

    public ValueGridSpec getNodeKind()
    {
        return getKind();
    }

    /** The chart style of the node's kind. */
    public ChartStyle getChartStyle()
    {
        return (ChartStyle)getType();
    }

    /** The chart type code (the code of the node's chart style). */
    public int getChartType()
    {
        return getChartStyle().getCode();
    }

    /** Places the node in the area pair of the chart's section. */
    public void setAreaPair(SectionLayout areaPair)
    {
        this.areaPair = areaPair;
        onParentChanged(areaPair);
    }

    public void setArea(Area area)
    {
        setAreaPair(area != null ? area.getSectionLayout() : null);
    }

    public SectionLayout getAreaPair()
    {
        return areaPair;
    }

    /** Called when the node moves to another area pair. */
    void onParentChanged(SectionLayout sectionLayout)
    {
    }

    /** The group level the node starts at (0 = whole report). */
    public int getGroupLevel()
    {
        return 0;
    }

    /** How deep the node's totals are nested: its group level. */
    public int getNestingDepth()
    {
        return getGroupLevel();
    }

    public int getConditionFieldCount()
    {
        return 0;
    }

    public FieldDefinition2 getConditionField(int index)
    {
        throw new IndexOutOfBoundsException(String.valueOf(index));
    }

    public FieldDefinition2 getGroupCondition(int index)
    {
        return getConditionField(index);
    }

    public int getConditionCount()
    {
        return getConditionFieldCount();
    }

    public int getDefinitionCount()
    {
        return getConditionCount();
    }

    public int getDefinitionTotal()
    {
        return getDefinitionCount();
    }

    /** The node's summary areas; none unless a subclass has them. */
    public int getAreaCount()
    {
        return 0;
    }

    public SummaryField2 getArea(int index)
    {
        throw new IndexOutOfBoundsException(String.valueOf(index));
    }

    /** Group definitions computed on change of record show only their totals row. */
    public boolean getSuppressed()
    {
        return this instanceof GroupDefinition2 && ((GroupDefinition2)this).isCalculateValueOnChangeOfRecord();
    }

    public int getSummaryFieldCount()
    {
        return 0;
    }

    /** Whether the node has anything to chart. */
    public boolean hasData()
    {
        if (this instanceof ValueGridField)
        {
            return ((ValueGridField)this).getCount() > 0;
        }
        return getConditionFieldCount() > 0 || getSummaryFieldCount() > 0;
    }

    /** Brings the node up to date with the report. */
    public void refresh()
    {
        if (this instanceof ValueGridField)
        {
            ((ValueGridField)this).resolveSelection();
        }
        else if (this instanceof SectionElementCollection)
        {
            ((SectionElementCollection)this).refreshElements();
        }
    }

    public void collectReferences(Set set, TraversalContext context)
    {
        collectFields(set, context);
    }

    /** Adds the fields the node uses to the set. */
    public void collectFields(Set set, TraversalContext context)
    {
    }

    /** Writes the node's records (read back by ChartDefinitionBase.readChartNode). */
    public void write(ObjectWriter writer, ReportDefinition definition) throws ReportException, SerializationException
    {
        if (this instanceof ValueGridField)
        {
            ((ValueGridField)this).writeTo(writer, definition);
        }
        else if (this instanceof SectionElementCollection)
        {
            ((SectionElementCollection)this).writeFields(writer, definition);
        }
        else
        {
            ((GroupDefinition2)this).writeState(writer, definition);
        }
    }

    /** Writes the node's chart data (read back by readData). */
    public void writeData(ObjectWriter writer) throws ReportException, SerializationException
    {
        if (this instanceof ValueGridField)
        {
            ((ValueGridField)this).writeFields(writer);
        }
        else if (this instanceof SectionElementCollection)
        {
            ((SectionElementCollection)this).writeFieldsTo(writer);
        }
        else
        {
            ((GroupDefinition2)this).writeDefinition(writer);
        }
    }

    public void readData(RecordReader reader) throws ReportException, SerializationException
    {
        if (this instanceof ValueGridField)
        {
            ((ValueGridField)this).readFrom(reader);
        }
        else if (this instanceof SectionElementCollection)
        {
            ((SectionElementCollection)this).readFrom(reader);
        }
        else
        {
            ((GroupDefinition2)this).readState(reader);
        }
    }
}
