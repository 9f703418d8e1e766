package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.util.IntHolder;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.GroupNameField2;
import com.dranetor.reports.reportdefinition.ReportFormula;
import com.dranetor.reports.reportdefinition.ReportGroupDefinitions;
import com.dranetor.reports.reportdefinition.ValueFormatter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.layout.GroupSpec;

/**
 * This defines a structural element in the CrossTab record tree representation
 * of the layout. 
 */
class CrossTabGroupNode extends GroupLevel  {
	
    CrossTabGroupNode(CrossTabBase rpt, 
                      GroupSpec g,
                      TreeElement parent) {
		super( rpt, g, parent );
	}
	
	ChildEntry 
            newNode(
                    FieldValue prevSummary,
                    FieldValue currSummary,
                    FieldValue groupName
                    ) {
		return new GroupEntry(this, prevSummary, currSummary, groupName);
	}
	
    
    /**
     * Sums the widths of all entries at this level.
     */
    int getTotalWidth() {
		int total = 0;
		
		int size = groups.size();
		for (int i=0; i<size; i++) {
			total += ((GroupEntry)nodeAt(i)).getWidth();
		}
		
		return total;
	}
	
    int getExtraSpan() {
		return 0;
	}

    /**
     * The running count is passed through each entry in order, and the last result is returned.
     */
    int computeExtent(CrosstabLayout ctLayout, int count) {
		
		int size = groupCount();
		for (int i=0; i<size; i++) {
			count = ((GroupEntry)nodeAt(i)).addExtent(ctLayout, count);
		}
		
		return count;
		
	}
	
	void updateAll(TreeElement ncells) throws TotallerException {
        
		int size = groupCount();
		for (int i=0; i<size; i++) {
            ((GroupEntry)nodeAt(i)).update(ncells);    
		}
	}
	
    protected void markLevel() {
    }
    
    void 
        layoutChildren(
                       CrosstabLayout ctLayout,
                       TreeLevel parent,
                       IntHolder gridPos,
                       IntHolder _firstRow
                       ) throws TotallerException 
    {
	    
        // The group's specified count value.
        int headerCount = groupSpec.getHeaderCount();
        
        // number of origin rows
        int originCount = getGroupSpec().getSettings().reset().countRows();
        
        // When the header count does not exceed the origin row count, every entry is laid out
        // directly against the parent and the caller's row position is used as is.
        if ( headerCount <= originCount ) {

            int size = groups.size();
            
            // At the origin level. 
            for (int i = 0; i < size; i++) {

                ((GroupEntry)(nodeAt(i))).layout(ctLayout, parent, gridPos, _firstRow);
            }        
            return;
        }
            
        // Adjusts the header count. 
        int adjustedCount = headerCount - originCount - 1;

        // A new instance of the first row. 
        IntHolder firstRow = new IntHolder();
        
        // An adjusted count of zero restarts rows at 0; otherwise layout continues from the
        // caller's current row.
        if (adjustedCount == 0) firstRow.value = 0;
        else firstRow.value = _firstRow.value;
        
        Assert.check( headerCount == parent.getDepth() );

        // With equal entry counts, entries pair with parent branches by position. Otherwise an
        // entry is used only when its range matches the branch's start and end indexes.
        boolean adjust = 
                parent.groupCount() == groups.size();

        // the group index.
        int groupIdx = 0;
        
        // Number of Nodes within the parent. 
        int nodeCount = 
            parent.groupCount();
        
        // Iterates over each node. 
        for (int currentIndex = 0; currentIndex < nodeCount; currentIndex++) {
            
            // Current group level node. 
            GroupEntry currentNode = null;

            // Parent branch of the current node. 
            TreeBranch currentBranch = 
                parent.nodeAt(currentIndex);
            
            // A branch with no matching entry, including every branch after the entries run out,
            // gets null cells for its whole span, and groupIdx is not advanced. With a span of 3
            // and firstRow at 5, rows 5 to 7 are filled and firstRow becomes 8. The final row is
            // copied back to _firstRow so the caller continues from it.
            boolean doGridSpaceReserve = !adjust;
            
            if (adjust ) {
                // use current position
                currentNode = (GroupEntry)(nodeAt(groupIdx));
            }
            
            // Only look at the node while the group index is in range. 
            else if(groupIdx < groupCount() ) {                
                
                // Obtains the current node. 
                currentNode = 
                    (GroupEntry)(nodeAt(groupIdx));
                
                doGridSpaceReserve = 
                    currentNode.compareRange(currentBranch.getStartIndex(), currentBranch.getEndIndex()) != 0;
            }
            
            // Unable to use the current value for this operation, so
            // skip the current object. 
            if ( doGridSpaceReserve ) {
                int deltaCnt = 
                    currentBranch.getSpan();
                
                // Reserve enough empty cells in the grid to cover
                // this branch.
                for (int i = 0; i < deltaCnt; i++) {
                    ctLayout.setCell( gridPos.value, firstRow.value++,
                                              null );
                }
            }
            
            // else...increment and perform the layout 
            // operations on the child level. 
            else {
                groupIdx++;
                
                TreeLevel childBranch = currentBranch.getChildLevel();
                
                currentNode.layout(ctLayout, childBranch, gridPos, firstRow);
            }
        }

        // need to adjust the 'thread based' column index
        _firstRow.value = firstRow.value;
    }

    protected StringValue computeValue(CellRange range) throws TotallerException
	{
        ReportGroupDefinitions tg = groupSpec.getGroupDefinitions();
		// Returns null when the group definitions have no formula; evaluation failures surface as
		// TotallerException.
		if (tg.getFormula() == null) return null;
		
		
        GroupNameField2				fn = groupSpec.getGroupNameField();			
        
        // get a formula for the field. 
        ReportFormula f = tg.getFormula();
        FieldValue result = null;
        
        try {
            // get the value associated with the field. 
            if( f != null ) {
                result = range.evaluate(f);
            }
        }
        catch (FieldException fe) {
            throw new TotallerException(TotallerResources.getFactory(), 
                       "Failed to fetchGroupNameFormulaValue", 
                       fe);
        }

        return ValueFormatter.formatGroupName( null, null, result, tg, true, false,
                fn.getOptions(), this.getOptions().getValueOptions() );
        
    }
    
    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {

    	return "CrossTabGroupNode: " + groupSpec.getFieldName() + ", " + groupSpec.getLevel();
    
    }
    
}
