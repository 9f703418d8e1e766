package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordHeader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

import java.util.Set;

public abstract class ChartDefinitionBase
{
    /**
     * Shared by all instances. Each constructor takes the next value, and readChartNode moves it
     * past any id read from a stream, so a new instance never reuses a loaded id.
     */
    private static int instanceCounter = 1;

    /**
     * The document this chart belongs to.
     */
    protected ReportDefinitionView document;
    private ChartNode chartNode;
    private int instanceId = 0;

    ChartDefinitionBase(ReportDefinition document)
    {
        this.document = document;
        // This id is what setChartNode attaches the chart node under.
        instanceId = instanceCounter++;
    }

    /**
     * Detaches and clears the chart node.
     */
    void detachChartNode()
    {
        setChartNode(null);
    }

    /** 
	* Gets the document
    */
    public ReportDefinitionView getDocument()
    {
    	return this.document;
    }
    
    /**
     * Returns the chart style of the chart node.
     */
    public ChartStyle getChartInfo()
    {
        // Requires a chart node. With none set this throws NullPointerException, as do
        // getChartType, hasChartData and writeChartNode.
        return chartNode.getChartStyle();
    }
    
    /**
     * Returns the chart node.
     */
    public ChartNode getChartNode()
    {
        return chartNode;
    }
    
    /**
     * Replaces the chart node, detaching the old one and attaching the new one
     * under this instance's id.
     */
    
    void setChartNode(ChartNode chartNode)
    {
        // The old node is detached first so it no longer carries this id. Passing null only
        // detaches.
        if (this.chartNode != null)
        {
            this.chartNode.detach();
        }

        this.chartNode = chartNode;
        if (this.chartNode != null)
        {
            this.chartNode.attach(instanceId);
        }
    }

    
    /**
    * Gets the chart type.
    */
    public int getChartType()
    {
        return chartNode.getChartType();
    }

    /**
     * Refreshes the chart node and takes its document if none is set yet.
     */
    public void refreshDocument()
    {
        if (chartNode != null)
        {
            chartNode.refresh();
            // A document given at construction is kept; the node's document is used only when none
            // was set.
            if (document == null)
            {
                document = chartNode.getDocument();
            }
        }
    }

    /**
     * Whether this element holds data of its own; always false here.
     */
    public boolean hasOwnData()
    {
        return false;
    }

    /**
     * Collects the chart node's references into the given set.
     */
    public void collectReferences(Set set, TraversalContext ctx)
    {
        if (chartNode != null)
        {
            chartNode.collectReferences(set, ctx);
        }
     }

    boolean hasChartData()
    {
        return chartNode.hasData();
    }

    /**
     * Reads the chart record and the chart node that follows it.
     */
    void readChartNode(RecordReader reader, ReportDefinition document) throws ReportException, SerializationException
    {
        reader.expectRecord(284, 1792, 101);
        // The stored chart type and style code are read only to advance the reader. The node read
        // below supplies both values.
        reader.readInt();
        ChartStyle.fromCode(reader.readCode());
        // The instance id is optional in this record; without it the id from the constructor
        // stays. Example: reading id 7 raises the counter to at least 8.
        if (reader.getRemaining() > 0)
        {
            instanceId = reader.readInt();
            if (instanceCounter < instanceId + 1) {instanceCounter = instanceId + 1;}
        }
        
        reader.endRecord();
        
        ChartNode cn;
        // Peeks without consuming, so the chosen reader still sees the whole record.
        switch (reader.peekRecord(new RecordHeader()).type)
        {
            case 290:
                cn = ValueGridField.read(reader, document);
                break;
            case 287:
                cn = SectionElementCollection.read(reader, document);
                break;
            case 292:
                // This record type is rejected rather than read.
                throw new ReportException(ReportDefinitionResources.getFactory(), "OlapChartsNotSupported");
            case 294:
                cn = GroupDefinition2.fromReader(reader, document);
                break;
            default:
                // The assertion fires first, and the exception is thrown either way.
                CommonUtil.Assert.isTrueWithMessage(false, "Unexpected UnknownDataTypeForChart");
                throw new ReportException(ReportDefinitionResources.getFactory(), "UnknownDataTypeForChart");
        }
        
        setChartNode(cn);
        
        // The closing record must follow the node directly.
        reader.expectRecord(285, 1792, 101);
        reader.endRecord();
    }

    /**
     * Writes the chart record and then the chart node.
     */
    void writeChartNode(ObjectWriter writer, ReportDefinition document) throws ReportException, SerializationException
    {
        int chartType = getChartType();
        ChartStyle settings = getChartInfo();
        

        // Written in the order readChartNode reads it: type, style code, then id. The id is always
        // written, so re-reading restores it.
        writer.startRecord(284, 1792, 4);
        writer.writeInt(chartType);
        writer.writeCode(settings.getCode());
        writer.writeInt(instanceId);
        writer.endRecord();
        
        chartNode.write(writer, document);
        
        writer.startRecord(285, 1792, 0);
        writer.endRecord();
    }
    
    /**
     * Writes the chart style and the chart node's data.
     */
    public void writeChartData(ObjectWriter writer) throws ReportException, SerializationException, ReportLoadException
    {
        writer.writeCode(chartNode.getChartStyle().getCode());
        chartNode.writeData(writer);
    }
    
    /**
     * Creates a chart node for the stored chart style, reads its data and attaches it.
     */
    void readChartData(RecordReader reader) throws SerializationException, ReportException
    {
        // The style code comes first, matching writeChartData. Requires the document to be a
        // ReportDefinition; any other view fails the cast.
        ChartNode cn = ChartNode.create(ChartStyle.fromCode(reader.readCode()), (ReportDefinition)  getDocument());
        
        cn.readData(reader);
        
        setChartNode(cn);
    }
}
