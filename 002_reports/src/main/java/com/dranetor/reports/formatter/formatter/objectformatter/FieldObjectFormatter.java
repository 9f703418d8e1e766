package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.ObjectKey;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.LayoutOrder;
import com.dranetor.reports.reportdefinition.SectionLimits;

/**
 * Lays out a field object either plainly or, for group sections in multi-column layouts, through a
 * container formatter.
 */
public class FieldObjectFormatter extends ColumnLayout 
{
    public FieldObjectFormatter (final FormatContext formatContext, 
                                 final FormatState parent,
                                 final int index)
    {
    	// Section naming is created only when the parent group has a name; otherwise it is null.
    	super (formatContext, parent, index, parent.group.hasName() ? new SectionNaming(parent.group) : null);
    }
    
    /**
     * The formatted form of a field object: text fields are cut as text, other fields formatted
     * by the field formatter.
     */
    static FormattedReportObject create(Boundary start, Boundary end, FieldObject field, CellRange cellRange) throws FormatterException
    {
        if (field.getFieldDefinition().getValueType().isText())
        {
            return new FormattedStringObject(start, end, field, cellRange);
        }
        return new OtherFieldFormatter(start, end, field, cellRange);
    }

    /**
     * Should the object be laid out by the grouping formatter?
     * @param key Contains information about the row 
     * @return True if the object goes through the grouping formatter,
     * False if it is laid out as a plain field object.
     */
    private boolean shouldUseAlternate (final ObjectKey key)
    {
        final SectionLimits limits = this.getSection().getSectionLimits();
        
        // Grouped layout needs a multi-column section and at least one group. Group footers
        // qualify only when the limits include footers.
        if (this.getSection().getSectionFormat().isMultiColumn() && 
            limits.getGroupCount() > 0)
        {   
            if (limits.isFooterIncluded())
            {
                return key.isGroupHeader() || key.isGroupFooter();
            }
            else
            {
                return key.isGroupHeader();
            }
        }
        else
        {
            
            return false;
        }
    }
    
    /**
     * createFormattedObject is overridden to lay out grouped objects
     * through a container formatter
     * @param key is an ObjectKey for the FieldObject
     * @param pfo is the PageFormatOptions applied to the FormattedPage
     * @return The formatted field object as a FormattedPage
     */
    protected FormattedPage createFormattedObject (final ObjectKey key, final PageFormatOptions pfo) 
    throws FormatterException
    {
        this.isComplete = false;     
           
        this.setCurrentKey(key);
        
        FormattedPage result;
        if (this.shouldUseAlternate(key))
        {
            result = this.createGroupedFormatter(key, pfo);
        }
        else
        {
            result = super.createFormattedObject(key, pfo);
        }
        return result;
    }
    
    /**
     * @param key Stores information about the record
     * @param pfo pfo is the PageFormatOptions applied to the FormattedPage
     * @return The formatted field object as a FormattedPage with a column alignment
     */
    private FormattedPage createGroupedFormatter (final ObjectKey key, 
                                                  final PageFormatOptions pfo) 
    throws FormatterException
    {
        // With no earlier cut, this is the first piece. It starts at the parent's end boundary and
        // keeps the parent's direction. Later pieces resume from this object's own start boundary
        // and are never laid out forward.
        final boolean isSpacingAfterUsed = 
            this.cutInfo.getLastCut(false) == null;
		
    	// with no earlier cut, start at the parent's end boundary
        final Boundary bd =  
            isSpacingAfterUsed ? this.parentState.endBoundary : this.startBoundary;
    	
        final boolean isForward = this.parentState.isForward() && isSpacingAfterUsed;
    	
		final LayoutKey keyObj = this.getLayoutKey(key);

        final boolean isAlterAll = false;
        
        final SectionLimits limits = this.getSection().getSectionLimits();
        
        // The child state copies the parent's group, positions, origin, cut list, flags and level.
        // Only the start row, boundary, key and direction are its own.
        FormatState state = this.page.createChildState(this.parentState.group, 
                                          this.getStartRow(keyObj),
                                          this.parentState.startPosition, 
                                          this.parentState.endPosition,
                                          this.parentState.origin, 
                                          bd, 
                                          keyObj, 
                                          isForward,
                                          isAlterAll,
                                          this.parentState.cutList,
                                          this.parentState.flags,
                                          this.parentState.level);
        
        
        final ContainerFormatter formatter;
        // Only SORTED layout order uses the sorted container; every other order uses the default
        // one.
        if (limits.getLayoutOrder() == LayoutOrder.SORTED)
        {
            formatter = 
                new SortedContainerFormatter (this.page, state, limits, this.columnOptions);
        }
        else
        {
            formatter = 
                new DefaultContainerFormatter (this.page, state, limits, this.columnOptions);
        }
        
        return this.formatContainer(formatter, pfo);
    }
}
