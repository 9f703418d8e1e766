/*
 * Keeps a snapshot of a group's saved-data rules so a later definition can be checked against it.
 * readRule copies from a GroupDefinition2: the calculate-on-change flag, the per-index flags,
 * copies of the primary and secondary sort fields, the trailing flag and the each-record field.
 * differs compares that snapshot with a live group field by field, then with the formula
 * condition, then defers to the base class. writeBody and readBody store the snapshot as record
 * 86, then one block per summary, then the two sort lists, then an empty record 87. The inherited
 * conditionRules and summaryFields lists feed isIndependent and the summary part of the serialised
 * body.
 */
package com.dranetor.reports.saveddata.rules;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.reportdefinition.ChartNode;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.GroupDefinition2;
import com.dranetor.reports.reportdefinition.ObjectKind;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.SortField;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.reportdefinition.TraversalContext;
import com.dranetor.reports.saveddata.cache.SavedDataField;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The implementation of a GroupRuleSet
 */

class GroupRuleSet extends RuleSetBase
{
    /**
     * Copies of the group's primary sort fields, in the group's order; longFields holds the
     * secondary ones.
     */
    private ArrayList byteFields =  new ArrayList();
    private ArrayList longFields = new ArrayList();
    /**
     * Mirrors the group's calculate-on-change-of-record setting.
     */
    private boolean sorted = false; 
    /**
     * One Boolean per group flag index, in the order that getFlag reports them.
     */
    private ArrayList flags = new ArrayList();
    private boolean trailingFlag = false;
    /**
     * The group's each-record field, kept by reference so differs can compare it by identity. It
     * may be null.
     */
    private FieldDefinition2 condition = null;
    
    public GroupRuleSet() {}
    
    /**
     * Determines whether or not summaries and conditions associated with
     * this group are independent of the data in the report.
     * @return true if the data values are independent
     */
    boolean isIndependent()
    {
        // A condition rule with no condition field, or a summary with no summary field, has
        // nothing to check; the later rules, summaries and the condition are still examined.
        int count = conditionRules.size();
        // Any condition field that depends on data makes the whole group dependent at once.
        for (int i = 0; i < count; i++)
        {
            ConditionRule simple =  (ConditionRule) conditionRules.get(i);
            FieldDefinition2 fd = simple.getGroup().getConditionField();
            if (fd == null)
            {   
                continue; 
            }
            if (fd.dependsOnData())
            {   return false; }
        }
        count = summaryFields.size();
        for (int i = 0; i < count; i++)
        {
            SavedDataField fs = (SavedDataField) summaryFields.get(i);
            SummaryField2 saf = fs.getSummaryField();
            if (saf == null)
            {   continue; }
            // A percentage summary counts as dependent without looking at its fields.
            if (saf.isPercentage())
            {   return false; }
            // Gathers every field the summary depends on. The summary itself is skipped below, so
            // only its inputs decide the result.
            Set fields = new HashSet();
            FieldDefinition2.buildDependencyFieldSet(saf,
            	fields,
            	new TraversalContext());
            for(Iterator j = fields.iterator(); j.hasNext(); )            
            {
                FieldDefinition2 field = (FieldDefinition2) j.next();
                if (field != saf && field.dependsOnData())
                {   return false; }                
            }
        }
        
        // The group's own condition is checked last, and only if one was captured.
        if (condition != null && condition.dependsOnData())
            return false;
            
        return true;
    }

    /**
     * Determines if the rule (that the object holding rule values) is the
     * same as the value in a field
     * @param field a field to compare to
     * @param tableList the List of the currently active tables
     * @return true if there are differences
     */
    boolean differs(ChartNode field, List tableList)
    {
        GroupDefinition2 gd = (GroupDefinition2) field;
        // Checks run from scalar settings to lists to the condition and stop at the first
        // mismatch, which reports a difference.
        if (sorted != gd.isCalculateValueOnChangeOfRecord())
        {   return true; }
        // The sizes are compared first, so flags.get(i) in the loop below stays in range.
        if (flags.size() != gd.getFlagCount())
        {   return true; }
        
        int len = gd.getFlagCount();
        
        for (int i = 0; i < len; i++)
        {
        	
            boolean value = ((Boolean) flags.get(i)).booleanValue();
            if (value != gd.getFlag(i))
            {   return true; }
        }
        
        // Both sort list sizes are checked before either loop, which keeps byteFields.get(i) and
        // longFields.get(i) in bounds.
        if (byteFields.size() != gd.getSortFieldCount())
        {   return true; }
        if (longFields.size() != gd.getSecondarySortFieldCount())
        {   return true; }
        len = gd.getSortFieldCount();
        for (int i = 0; i < len; i++)
        {
            // readRule stores new SortField objects, so these are compared with equals rather than
            // by reference.
            if (!gd.getSortField(i).equals(byteFields.get(i)))
            {   return true; }
        }
        len = gd.getSecondarySortFieldCount();
        for (int i = 0; i < len; i++)
        {
            if (!gd.getSecondarySortField(i).equals(longFields.get(i)))
            {   return true; }
        }
        
        //check the trailing flag
        if (trailingFlag != gd.hasTrailingFlag())
        {    return true;}
        
        // Compared by reference, so a different field object with the same content still counts as
        // a change.
        if (condition != gd.getEachRecordField())
        {
            return true;
        }
        // A formula condition is also checked against the active tables through FormulaRules.
        if ( ( condition != null ) &&
             ( condition.getFieldKind() == ObjectKind.FORMULA ))
        {
            if ( FormulaRules.differs(
                (ReportFormula) condition,tableList))
            {
                return true;
            }
        }
        // Only when every group-level check matches does the base class compare the shared rule
        // state.
        return super.differs(field, tableList);        
    }
    
    boolean differsFrom(ChartNode field, List tableList)
    {
        // Groups apply the same full comparison here as in differs.
        return differs(field, tableList);
    }
    
    void readRule(ChartNode field)
    {
        // The base class captures its state first, matching the base-first order of writeBody and
        // readBody.
        super.readRule(field);
        GroupDefinition2 gd = (GroupDefinition2) field;
        sorted = gd.isCalculateValueOnChangeOfRecord();
        int len = gd.getFlagCount();
        // Lists are cleared before refilling, so calling readRule again replaces the snapshot
        // instead of adding to it.
        flags.clear();
        for (int i = 0; i < len; i++)
        {
        	
        	flags.add(new Boolean(gd.getFlag(i)));
            
        }
        len = gd.getSortFieldCount();
        byteFields.clear();
        for (int i = 0; i < len; i++)
        {
            SortField sf = gd.getSortField(i);
            // A new SortField is built from each definition entry, so the snapshot is a separate
            // object from the one in the definition.
            SortField sfc = new SortField(sf);
            byteFields.add(sfc);
        }
        len = gd.getSecondarySortFieldCount();
        longFields.clear();
        for (int i = 0; i < len; i++)
        {
            SortField sf = gd.getSecondarySortField(i);
            SortField sfc = new SortField(sf);
            longFields.add(sfc);            
        }
        trailingFlag = gd.hasTrailingFlag();
        condition = gd.getEachRecordField();
    }
    
    /**
     * Writes out the instance parts of this object
     * @param writer the ObjectWriter to write to
     * @throws ReportException if the data cannot be written
     */
    protected void writeBody(ObjectWriter writer, ReportDefinitionView view) 
        throws ReportException
    {
        // The base body is written first; readBody reads in the same order.
        super.writeBody(writer, view);
        
        // write the tag saying which subclass this is
        writer.startRecord(86, 1793, 4);

        // The field order here must match readBody: sorted, an unused false, the summary count,
        // the flag count, one byte per flag, the trailing flag, then the condition.
        writer.writeBoolean(sorted);
        writer.writeBoolean(false);
        int count = summaryFields.size();
        writer.writeInt(count);
        
        int flagCount = flags.size();
        writer.writeInt(flagCount);
        for (int i = 0; i < flagCount; i++)
        {
            // Each flag is written as a byte, 1 or 0; readBody treats any nonzero byte as true.
            writer.writeByte(((Boolean)flags.get(i)).booleanValue() ? 1 : 0);
        }
        
        writer.writeBoolean(trailingFlag);
        
        // write the group condition
        view.getFormatProperties().writeField(condition,writer);        
        
        writer.endRecord();
        // Summary fields are collected in summaryFields order and passed to both sort-list writes.
        List fieldList = new ArrayList();
        for (int i = 0; i < count; i++)
        {
            SavedDataField fs = (SavedDataField) summaryFields.get(i);
            fieldList.add(fs.getSummaryField());
            // Each summary's data follows record 86 in the same order as the count written above.
            fs.writeData(writer, view.getFormatProperties());
        }
        
        GroupDefinition2.writeSummaryFields(writer, 
            view, 
            byteFields, 
            fieldList);
        GroupDefinition2.writeSummaryFields(writer, 
            view, 
            longFields, 
            fieldList);

        // This empty record 87 closes the group body, and readBody expects it as the final record.
        writer.startRecord(87, 1793, 0);

        writer.endRecord();
    }
    
    /**
     * Reads in the instance parts of this object
     * @param reader the RecordReader to read from
     */
    protected void readBody(
        RecordReader reader,
        ReportDefinitionView view,
        ChartNode field) 
        throws ReportException
    {
        // The base body must be read first, because writeBody wrote it ahead of record 86.
        super.readBody(reader, view, field);
        
        // read the tag saying which subclass this is
        reader.startRecord(86, 1793, 2);

        sorted = reader.readBoolean();
        reader.readBoolean(); // unused flag
        // This count decides how many summaries are fetched from the group below, so the group
        // must have at least that many.
        int count = reader.readInt();
        int flagCount = reader.readInt();
        // Only flags is cleared here; summaries read below are added to summaryFields.
        this.flags.clear();
        for (int i = 0; i < flagCount; i++)
        {        	
            int f = reader.readByte();
            this.flags.add(new Boolean(f != 0));
        }

        // The trailing flag and the condition are read only while the record has bytes left. A
        // shorter record leaves both at their current values.
        if ( reader.getRemainingLength() > 0 )
            this.trailingFlag = reader.readBoolean();
        
        if ( reader.getRemainingLength() > 0 )
        {
            this.condition = view.getFormatProperties().readField(reader);
        }
        reader.endRecord();
        // The field passed in must be the group whose summaries were written, or the cast fails.
        GroupDefinition2 gd = (GroupDefinition2) field;
        
        // collect the summaries from the group        
        ArrayList summaries = new ArrayList();        
        for (int i = 0; i < count; i++)
        {
            // Summaries are matched by position, so the group's summary order must be the same as
            // when the body was written.
            SummaryField2 summary = gd.getSummary(i);
            summaries.add(summary);
            // fetch the SavedDataField
            SavedDataField fs = 
                SavedDataField.readData(reader, 
                    view.getFormatProperties(), 
                    summary);
            
            this.summaryFields.add(fs);
        }
        
        // Both sort lists are read against the same summaries list, in the order that writeBody
        // wrote them.
        GroupDefinition2.readSummaryFields(reader,
            view,
            byteFields,
            summaries,
            87);
        GroupDefinition2.readSummaryFields(reader,
            view,
            longFields,
            summaries,
            87);
        
        // Consumes the empty closing record 87 that writeBody appends.
        reader.startRecord(87, 1793, 2);
        reader.endRecord();    
    }
}
