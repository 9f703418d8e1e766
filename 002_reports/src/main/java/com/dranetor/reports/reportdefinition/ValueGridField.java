/*
 * Chart node that takes its values from a cross-tab in the report. setCrossTab binds the cross-tab
 * and registers this node as its listener, so onEvent can drop the binding when the cross-tab is
 * removed. The selected field is one of the cross-tab's parts; it is stored by position
 * (seriesIndex), and the cross-tab by its display flags (sourceIndex). After reading,
 * resolveSelection uses these to rebind. Two encodings exist: writeTo with read uses framed
 * records and an int position, and writeFields with readFrom uses a flat layout with the node id
 * and a short position.
 */
package com.dranetor.reports.reportdefinition;

import java.util.Set;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

public class ValueGridField extends ChartNode
{
    private CrossTabReportObject crossTab = null;
    /**
     * Display flags of the cross-tab as read from storage; resolveSelection compares it with each
     * cross-tab's flags.
     */
    private int sourceIndex;
    /**
     * Whether the node was saved with a cross-tab; when false, resolveSelection leaves it unbound.
     */
    private boolean hasSource;
    /**
     * Position of the selected field among the cross-tab's parts. A value of 0 is also used when
     * nothing is selected.
     */
    private int seriesIndex;
    private FieldDefinition2 selectedField = null;
    private boolean transposed;
    private ValueGridOrientation gridOrientation = ValueGridOrientation.ROW_ONLY;
    /** the id of the node as the chart stores it. */
    private int nodeId;
    
    public FieldDefinition2 getFieldAt(int nIndex)
    {
        if (this.getCount() < 1)
        {
            return null;
        }
        return null;
    }
    
    /**
     * Orientation values 0 to 3 return the dimension count (1, or 2 when transposed); any other
     * value returns 0.
     */
    public int getCount()
    {
        switch (this.gridOrientation.intValue())
        {
            case 0:
            case 1:
            case 2:
            case 3:
            {
                return this.getDimensionCount();
            }
        }
        return 0;
    }
    
    ValueGridField(final ReportDefinition reportModel)
    {
        super(reportModel);
    }
    
    public boolean isTotalled()
    {
        return false;
    }
    
	public ValueGridSpec getKind()
    {
        return ValueGridSpec.VALUE_GRID;
    }
    
    int getDimensionCount()
    {
        return this.transposed ? 2 : 1;
    }
    
    public boolean isMultiValued()
    {
        return false;
    }
    
    /**
     * Unbinding first removes this node as the cross-tab's listener before it detaches.
     */
    void unlink()
    {
        this.setCrossTab(null);
        super.detach();
    }
    
    public void onEvent(final Object sender, final ChangeEvent changeEvent, final Object data)
    {
        // Only events from the bound cross-tab matter. REMOVED unbinds it and clears the selection
        // so no part of the removed cross-tab stays referenced; MODIFIED does nothing.
        if (sender == this.crossTab)
        {
            if (changeEvent == ChangeEvent.REMOVED)
            {
                this.setCrossTab(null);
                this.selectedField = null;
            }
            else
            {
                if (changeEvent == ChangeEvent.MODIFIED)
                {
                }
            }
        }
    }
    
    public CrossTabReportObject getCrossTab()
    {
        return this.crossTab;
    }
    
	/**
	 * Adjusts the stored orientation to the bound cross-tab's row and column counts, and returns
	 * the stored value unchanged when nothing is bound. For example, stored value 0 with
	 * countColumns 3 and countRows 0 gives COLUMN_ONLY, while countRows 1 with transposed set
	 * gives TRANSPOSED_ROW.
	 */
	public ValueGridOrientation getEffectiveOrientation()
    {
		ValueGridOrientation orientation = this.gridOrientation;
        if (this.crossTab == null)
        {
            return orientation;
        }
        int nColumns = this.crossTab.countRows();
        int nRows = this.crossTab.countColumns();
        switch (this.gridOrientation.intValue())
        {
            case 0:
            {
                if (nRows > 0)
                {
                    if (nColumns == 1 && this.transposed)
                    {
                        orientation = ValueGridOrientation.TRANSPOSED_ROW;
                        break;
                    }
                    if (nColumns == 0)
                        orientation = ValueGridOrientation.COLUMN_ONLY;
                }
                break;
            }
            case 1:
            {
                if (nColumns > 0)
                {
                    if (nRows == 1 && this.transposed)
                    {
                        orientation = ValueGridOrientation.TRANSPOSED_COLUMN;
                        break;
                    }
                    if (nRows == 0)
                        orientation = ValueGridOrientation.ROW_ONLY;
                }
                break;
            }
            case 2:
            case 3:
            {
                // Both checks run in turn, so when both counts are zero COLUMN_ONLY wins.
                if (nRows == 0)
                    orientation = ValueGridOrientation.ROW_ONLY;
                if (nColumns == 0)
                    orientation = ValueGridOrientation.COLUMN_ONLY;
                break;
            }
            case 4:
                break;
            default:
            {
                Assert.check(false, "Unexpected ValueGridOrientation");
                break;
            }
        }
        return orientation;
    }
    
    /** the name of the cross-tab the values come from (set when one is bound). */
    private String sourceName;

    void setSourceName(final String sourceName)
    {
        this.sourceName = sourceName;
    }
    
    /**
     * The listener follows the binding. Passing null only unregisters it and leaves sourceName as
     * it was.
     */
    void setCrossTab(final CrossTabReportObject crossTab)
    {
        if (this.crossTab != null)
        {
            this.crossTab.removeListener(this);
        }
        this.crossTab = crossTab;
        if (this.crossTab != null)
        {
            this.crossTab.addListener(this);
            setSourceName(this.crossTab.getObjectName());
        }
    }
    
    public FieldDefinition2 getSelectedField()
    {
        return this.selectedField;
    }
    
    /**
     * Throws unless a cross-tab is bound and the value is null (clearing the selection) or is
     * selectable and one of its parts. The position of the match becomes seriesIndex.
     */
    void setSelectedField(final FieldDefinition2 selectedField) throws FormulaEvaluationException
    {
        if (this.crossTab == null || (selectedField != null && !selectedField.isSelectable()))
        {
            throw new FormulaEvaluationException(ReportDefinitionResources.getFactory(), "InvalidChartOperation");
        }
        if (selectedField == null)
        {
            this.selectedField = null;
            this.seriesIndex = 0;
            return;
        }
        // Matches by identity against each part; the index of the match becomes seriesIndex.
        for (int i = 0; i < this.crossTab.getPartCount(); ++i)
        {
            if (selectedField == this.crossTab.getObjectAt(i))
            {
                this.selectedField = selectedField;
                this.seriesIndex = i;
                return;
            }
        }
        throw new FormulaEvaluationException(ReportDefinitionResources.getFactory(), "InvalidChartOperation");
    }
    
    /**
     * Recomputed by identity on each call. It returns 0 when unbound or not found, the same value
     * as the first part.
     */
    public int getSelectedIndex()
    {
        if (this.crossTab == null)
        {
            return 0;
        }
        for (int i = 0; i < this.crossTab.getPartCount(); ++i)
        {
            if (this.selectedField == this.crossTab.getObjectAt(i))
            {
                return i;
            }
        }
        return 0;
    }
    
    /**
     * Needs transposed set and, when a cross-tab is bound, at least two rows and columns combined.
     * For example, 1 row and 0 columns gives false even when transposed.
     */
    public boolean isTwoDimensional()
    {
        boolean isTwoDimensional = this.transposed;
        if (this.crossTab == null)
        {
            return isTwoDimensional;
        }
        if (this.crossTab.countRows() + this.crossTab.countColumns() < 2)
        {
            isTwoDimensional = false;
        }
        return isTwoDimensional;
    }
    
    /** the chart's grid style is the orientation of its values (stored with the field). */
    void setGridStyle(final ValueGridOrientation style)
    {
        this.gridOrientation = style;
    }

    void setTransposed(final boolean transposed)
    {
        this.transposed = transposed;
    }
    
    /**
     * Tries in order: a bound cross-tab refreshes the selection from seriesIndex; a node saved
     * without a source stays unbound; otherwise the first cross-tab whose flags match is used,
     * falling back to the document's last cross-tab. With no cross-tabs in the document the node
     * stays unbound.
     */
    public void resolveSelection()
    {
        if (this.crossTab != null)
        {
            this.selectedField = this.crossTab.getObjectAt(this.seriesIndex);
            return;
        }
        else if (!this.hasSource)
        {
            this.setCrossTab(null);
            return;
        }
        final int ps = document.getCrossTabCount();
        for (int i = 0; i < ps; ++i)
        {
            final CrossTabReportObject candidate = document.getCrossTabAt(i);
            if (candidate.getDisplayFlags() == this.sourceIndex)
            {
                this.setCrossTab(candidate);
                this.selectedField = this.crossTab.getObjectAt(this.seriesIndex);
                return;
            }
        }
        if (ps > 0)
        {
            this.setCrossTab(document.getCrossTabAt(ps - 1));
            this.selectedField = this.crossTab.getObjectAt(this.seriesIndex);
        }
    }
    
    public void collectFields(final Set set, final TraversalContext traversalContext)
    {
        if (this.crossTab != null)
        {
            this.crossTab.collectReferences(set, traversalContext);
        }
    }
    
    public void writeTo(final ObjectWriter objectWriter, final ReportDefinition reportModel) throws ReportException, SerializationException
    {
        // Record 290 holds source flags (0 when unbound), orientation, position, transposed flag
        // and has-source flag, in the order readFields reads them. An empty record 291 follows.
        objectWriter.beginRecord(290, 1792, 4);
        if (this.crossTab == null)
        {
            objectWriter.writeShort(0);
        }
        else
        {
            objectWriter.writeShort(this.crossTab.getDisplayFlags());
        }
        objectWriter.writeEnumValue(this.gridOrientation.intValue());
        if (this.crossTab != null)
        {
            // The position is recomputed from the selection before writing. A match at i gives i,
            // no match gives 0, and a cross-tab with zero parts leaves the previous value.
            for (int i = 0; i < this.crossTab.getPartCount(); ++i)
            {
                if (this.selectedField == this.crossTab.getObjectAt(i))
                {
                    this.seriesIndex = i;
                    break;
                }
                this.seriesIndex = 0;
            }
            objectWriter.writeInt(this.seriesIndex);
        }
        else
        {
            objectWriter.writeInt(this.seriesIndex);
        }
        objectWriter.writeBoolean(this.transposed);
        objectWriter.writeBoolean(this.crossTab != null);
        objectWriter.endRecord();
        objectWriter.beginRecord(291, 1792, 4);
        objectWriter.endRecord();
    }
    
    static ValueGridField read(final RecordReader recordReader, final ReportDefinition reportModel) throws ReportException, SerializationException
    {
        final ValueGridField valueGridField = new ValueGridField(reportModel);
        valueGridField.readFields(recordReader);
        return valueGridField;
    }
    
    /**
     * The trailing has-source boolean is optional: when the record ends after the transposed flag,
     * hasSource stays true. The empty record 291 written after it is then consumed.
     */
    private void readFields(final RecordReader recordReader) throws ReportException
    {
        this.sourceIndex = recordReader.readShort();
        this.gridOrientation = ValueGridOrientation.fromInt(recordReader.readEnumValue());
        this.seriesIndex = recordReader.readInt();
        this.transposed = recordReader.readBoolean();
        this.hasSource = true;
        if (recordReader.bytesRemaining() > 0)
        {
            this.hasSource = recordReader.readBoolean();
        }
        recordReader.endRecord();
        recordReader.beginRecord(291, 1792, 285);
        recordReader.endRecord();
    }
    
    /**
     * Reads in writeFields' order, then calls resolveSelection so the node is rebound as soon as
     * it is read.
     */
    public void readFrom(final RecordReader reportReader) throws ReportException, SerializationException
    {
        this.nodeId = reportReader.readShort();
        this.sourceIndex = reportReader.readShort();
        this.gridOrientation = ValueGridOrientation.fromInt(reportReader.readEnumValue());
        this.seriesIndex = reportReader.readShort();
        this.transposed = reportReader.readBoolean();
        this.hasSource = reportReader.readBoolean();
        this.resolveSelection();
    }
    
    public void writeFields(final ObjectWriter reportWriter) throws ReportException, SerializationException
    {
        reportWriter.writeShort(this.nodeId);
        short displayFlags = 0;
        final boolean hasCrossTab = this.crossTab != null;
        if (hasCrossTab)
        {
            displayFlags = this.crossTab.getDisplayFlags();
        }
        reportWriter.writeShort(displayFlags);
        reportWriter.writeEnumValue(this.gridOrientation.intValue());
        // Reset before the search, so an unbound node or an unmatched selection writes 0.
        this.seriesIndex = 0;
        if (hasCrossTab)
        {
            for (int i = 0; i < this.crossTab.getPartCount(); ++i)
            {
                if (this.selectedField == this.crossTab.getObjectAt(i))
                {
                    this.seriesIndex = i;
                    break;
                }
            }
        }
        reportWriter.writeShort(this.seriesIndex);
        reportWriter.writeBoolean(this.transposed);
        reportWriter.writeBoolean(hasCrossTab);
    }
    
	/**
	 * Returns 1 when a field is selected and 0 otherwise.
	 */
	public int hasSelection()
    {
        return (this.selectedField == null) ? 0 : 1;
    }

    public ValueGridOrientation getOrientation()
    {
        return this.gridOrientation;
    }

    /** a transposed grid takes the second group level too. */
    public boolean includesSecondLevel()
    {
        // True only when transposed, since the dimension count is then 2.
        return this.getDimensionCount() > 1;
    }

    /** the summary of the cross-tab the grid shows. */
    public FieldDefinition2 getSummarizedField()
    {
        return this.selectedField;
    }
}
