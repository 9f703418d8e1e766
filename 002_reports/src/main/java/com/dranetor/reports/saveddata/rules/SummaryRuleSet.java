/*
 * Keeps the saved-data rule state for a value field in a grid. readRule captures the field's
 * effective orientation, its two-dimensional flag, a SummaryFilter built from the cross-tab, and
 * the selected cross-tab summary wrapped in a SavedDataField. differs compares all of these with a
 * live field. differsFrom is looser: it only reports an orientation that moves between the 0/2 and
 * 1/3 groups, or a change in the filter. writeBody and readBody store record 90, then the summary
 * definition, then the filter, then an empty record 91.
 */
package com.dranetor.reports.saveddata.rules;

import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.ChartNode;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.ValueGridOrientation;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.reportdefinition.ValueGridField;
import com.dranetor.reports.saveddata.cache.SavedDataField;

import java.util.List;

/**
 * The rule set describing a grid object.
 */
class SummaryRuleSet extends RuleBase 
{
    /**
     * The effective orientation at capture time. It is compared by reference in differs and by int
     * value in differsFrom.
     */
    private ValueGridOrientation kind; 
    private SummaryFilter filter = null;
    private SavedDataField summary = null;
    /**
     * Mirrors isTwoDimensional of the field.
     */
    private boolean includeTotal = false;

    public SummaryRuleSet() {}

    boolean differs(ChartNode field, List tableList)
    {
        ValueGridField fd = (ValueGridField) field;
        CrossTabReportObject ctab = fd.getCrossTab();
        // A field with no cross-tab always counts as changed.
        if (ctab == null)
        {   return true; }
        if (includeTotal != fd.isTwoDimensional())
        {   return true; }
        if (kind != fd.getEffectiveOrientation())
        {   return true; }
        // A selected index at or beyond the summary count counts as a change, so the getSummary
        // call below gets an index that is not past the end.
        int saIndex = fd.getSelectedIndex();
        if (saIndex >= ctab.getSummaryCount())
        {   return true; }
        SummaryField2 sf = (SummaryField2) ctab.getSummary(saIndex);
        
        // With no captured summary the comparison stops here, and nothing reports a difference
        // after the earlier checks.
        if ( summary == null )
            return false;
        
        // check the field...
        if (summary.differs(sf,tableList))
        {     
            return true;
        }
        
        // check the filter...
        if ( filter == null )
            return false;
        
        // The filter is compared against the whole cross-tab, not against the selected summary.
        if (filter.differs(ctab, tableList))
        {
            return true;
        }
        
        return false;
    }
    
    boolean differsFrom(ChartNode field, List tableList)
    {
        ValueGridField fd = (ValueGridField) field;
        CrossTabReportObject ctab = fd.getCrossTab();
        // Only the cross-tab's presence and the orientation group are checked, before the filter.
        if (ctab == null)
        {   return true; }
        ValueGridOrientation tkind = fd.getEffectiveOrientation();
        
        // kind must already be set by readRule or readBody. For example, a stored 0 against a
        // current 3 differs, while a stored 0 against a current 2 falls through to the filter
        // check. Values outside 0 to 3 are never treated as a difference here.
        switch(kind.intValue()) 
        { 
            case 0:
            case 2:  
                 switch(tkind.intValue())
                 {
                     case 1:
                     case 3:
                          return true;
                     default:
                          break;
                 }
                 break;
            case 1:
            case 3:
                 switch(tkind.intValue())
                 {
                     case 0:
                     case 2:
                          return true;
                     default:
                          break;
                 }
                 break;
            default:      
                 break;          
        }
        
        if ( filter == null )
            return false;
        
        if (filter.differs(ctab, tableList))
        {
            return true;
        }
        return false;
    }
    
    void readRule(ChartNode field) 
    {
        ValueGridField fd = (ValueGridField) field;
        
        // These two are captured before the cross-tab check, so a field with no cross-tab still
        // updates them but keeps the earlier filter and summary.
        kind = fd.getEffectiveOrientation();
        includeTotal = fd.isTwoDimensional();
        
        CrossTabReportObject ctab = fd.getCrossTab();
        if (ctab == null)
        {  
            Assert.check(false);
            return; 
        }
        
        // find a filter in use
        filter = SummaryFilter.create(ctab);
               
        // find the object summary out of the available summaries
        SummaryField2 selectedSource = (SummaryField2) fd.getSelectedField();
        int saCount = ctab.getSummaryCount();
        int index = 0;
        // The search is by reference; if no summary matches, index ends equal to saCount.
        for (; index < saCount; index++)
        {
            if (selectedSource == ctab.getSummary(index))
            {   break; }   
        }
        
        // if the summary isn't in the grid, fall back to the first one
        if (index == saCount)
        {
            // With an empty cross-tab, summary keeps its previous value.
            if (saCount <= 0)
            {   Assert.check(false, "The number of summaries = 0.");   return; }
            selectedSource = (SummaryField2) ctab.getSummary(0);
        }

        // define the field object
        summary = new SavedDataField(selectedSource);
    }
    
    /**
     * Writes out the instance parts of this object
     * @see RuleBase#readBody(RecordReader, ReportDefinitionView, ChartNode)
     * @param writer the ObjectWriter to write to
     */
    protected void writeBody(ObjectWriter writer,ReportDefinitionView view) 
            throws ReportException
    {
        // The base body comes first, matching readBody.
        super.writeBody(writer,view);
        
        // write the tag saying which subclass this is
        writer.startRecord(90, 1793, 1);

        // The orientation is stored as its int value and rebuilt with ValueGridOrientation.fromInt
        // when read.
        writer.writeEnumValue(kind.intValue());
        writer.writeBoolean(includeTotal);
        
        // write the summary specifiers
        writer.endRecord();    
        // Summary and filter are written after record 90 closes, so both must be non-null, as
        // readRule leaves them when the cross-tab has summaries.
        summary.writeDefinition(writer, view.getFormatProperties());
        filter.write(writer,view);    
        // An empty record 91 marks the end of the body; readBody consumes it last.
        writer.startRecord(91, 1793, 0);
        writer.endRecord();
    }
    
        /**
     * Reads in the instance parts of this object
     * @see RuleBase#writeBody(ObjectWriter, ReportDefinitionView)
     * @param reader the RecordReader to read from
     */
    protected void readBody(RecordReader reader, 
                            ReportDefinitionView view,
                            ChartNode field) 
        throws ReportException
    {
        super.readBody(reader, view,field);
        
        // read the tag saying which subclass this is
        reader.startRecord(90, 1793, 2);

        // Reads in the order writeBody wrote: the orientation, then the two-dimensional flag.
        kind = ValueGridOrientation.fromInt(reader.readEnumValue());
        
        includeTotal = reader.readBoolean();
        
        reader.endRecord();
        // Get the summary specifiers
        summary = SavedDataField.readDefinition(reader, view.getFormatProperties());
        
        // get the filter
        this.filter = SummaryFilter.read(reader,view);
            
        // Consumes the empty closing record 91.
        reader.startRecord(91, 1793, 2);
        reader.endRecord();
        
    }
}
