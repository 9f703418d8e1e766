/*
 * Lays out report objects into columns on top of AreaLayout, deciding where each child starts
 * vertically and when a new column begins. For each object, prepareColumn first flushes any active
 * column while pendingValue holds the incoming data position. It then records the group index path
 * that isColumnBreak compares against. computeNextOffset stores in maxHeights the bottom reached
 * by children that hold a multi-line object, one slot per kind of section, and getColumnHeight
 * reads those slots back to align the next child. layoutRemainingChildren resumes from lastIndex
 * and lastAreaHeight, so repeated calls add only children appended since the previous call.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.FormatterException;

/**
 * The column layout engine.
 */
class ColumnLayout extends AreaLayout 
{
	/**
	 * Start value of the current data position, set by prepareColumn and compared in isColumnBreak
	 * against the start value of the next position.
	 */
	protected com.dranetor.reports.common.IndexPath groupIndexPath = null;
	/**
	 * Data position of the object about to be laid out; non-null only while prepareColumn flushes
	 * the previous column, so getNextValue and getHeightWithOffset can see the value that follows
	 * the last child.
	 */
	private DataPosition pendingValue = null;
	/**
	 * Bottom offsets keyed by section kind: 0 top, 1 bottom, group level L at L + 2, footer at
	 * group count + 2, which is the last slot. With 2 groups the array has 5 entries.
	 */
	private int maxHeights[] ;
	private int lastAreaHeight = 0;
	private int lastIndex = 0;
	protected final SectionNaming  sectionNaming; 
	
	/**
	 * Constructs a column layout.
	 */
	public ColumnLayout(FormatContext pContext, FormatState pFormatState,
            int pStartPageIndex, SectionNaming pNameSpace)
	{
		super(pContext, pFormatState, pStartPageIndex);
		maxHeights = new int[this.getContext().getGroupCount() + 3];	
		sectionNaming = pNameSpace;
	}   
	
	
	/**
	 * Formats an object in the column.
	 */
	protected FormattedPage layoutObject(DataPosition pDataSource, PageFormatOptions pFmt) 
	throws FormatterException
	{
       splitAllowed = false;
	   prepareColumn(pDataSource);
	   return super.layoutObject(pDataSource, pFmt);
	}

	protected void prepareColumn(DataPosition pDataSource) throws FormatterException
	{
       if (isActive())
       {
          // Flush the current column before starting a new one.
          pendingValue = pDataSource;
          // pendingValue is set before flushColumn so the column's last child is compared against
          // the incoming value, and cleared afterwards so getNextValue returns null past the last
          // child again.
          flushColumn();
          pendingValue = null;
             
          // After the flush, the start index is recomputed and the column reset so the new object
          // begins a fresh column.
          startIndex = getStartIndex();
          resetColumn();
       }

       try
       {
		   DataPosition dataSource = pDataSource;	   
           // Bottom-area positions keep the previous group path; for other positions a null start
           // value also leaves it unchanged.
           if (!dataSource.isBottomArea())
           {
			   com.dranetor.reports.common.IndexPath startValue = 
						 fo.getStartValue();
			   
               if (startValue != null)
               {
				   groupIndexPath = startValue;   
			   }
		    }	   
       }
       catch (com.dranetor.reports.dataengine.DataEngineException e)
       {
 		// A data engine failure is reported through a failing assertion instead of being
 		// propagated.
 		com.dranetor.reports.common.CommonUtil.Assert.check(false, e.getMessage());
       }
	}

	protected void layoutRemainingChildren(PageFooterSection pFooter)
	{
		 pFooter.currentObject = null;
		// Continue from the height reached last time.
		 pFooter.currentHeight  = lastAreaHeight ;
		// Lays out only the children added since the last call, from lastIndex up to the current
		// count.
		int iLastelement = columnArea.getChildCount();
		for (int i = this.lastIndex; i < iLastelement; i++)
		{
			layoutChild(pFooter, i);
		}
		// The footer's maximum height is raised to the tallest recorded bottom, so it is never
		// below any slot in maxHeights.
		for (int j=0; j<maxHeights.length; j++ )
		{
		  if (pFooter.maxHeight < maxHeights[j])
		  {
			pFooter.maxHeight = maxHeights[j];
		  }
		}
		
		// Saved so the next call continues below these children.
		lastAreaHeight =  pFooter.currentHeight;
		this.lastIndex = iLastelement;

	}

	
	protected DataPosition getNextValue(int index, int pLastChild)
	{	  
		Object _indexOf = null;
		DataPosition nextValue;
		// Within the column the next value is the following child's first data position; past the
		// last child it is pendingValue, which is null except during a flush.
		if (index + 1 < pLastChild)
		{
			 nextValue =  columnArea.getChild(index+1).getFirstDataSource(true);
		}
		else
		{
			 nextValue = pendingValue;
		}
		return nextValue;
	}
	
	protected int computeNextOffset(int offsetY, FormattedPage pChild, int index)
	{
		DataPosition dataValue = pChild.getLastDataSource(true); 
	    int childHeight =  pChild.getObjectHeight();
	   	
        // With a multi-line child, the child's bottom is stored in the slot for its section kind,
        // and childHeight becomes only the last line's height, which is used when the next value
        // is a top value after a column break.
        if(((ObjectContainer)pChild).hasMultiLineChild())
        {
		   int column_top = 0;
		   int column_bottom = 1;		   
		   int column_lastTop = column_bottom + getContext().getGroupCount() + 1 ;
		  
		    if(dataValue.isTopStart())
			{
                 maxHeights[column_top] = offsetY + pChild.getObjectHeight() ;
			}			
            else if(dataValue.isBottomStart())
			{
                 maxHeights[column_bottom] = offsetY + pChild.getObjectHeight() ;
			}
            else if(dataValue.isGroupStart())
			{
			    // Group level L is stored at index L + 2, matching getColumnHeight.
			    int i = column_bottom + dataValue.getSection().getGroupLevel() ;
                 maxHeights[i + 1] = offsetY + pChild.getObjectHeight() ;
			}
            else if(dataValue.isFooter())
			{
                 maxHeights[column_lastTop] = offsetY + pChild.getObjectHeight() ;
			}
			childHeight =  ((MultiLineObject) pChild).getLastLineHeight();
		}
		
		int _size = currentArea.getChildCount();
		
		boolean abeforeValue = false;
		
		// A following value exists when another child follows in the area or a flush has supplied
		// pendingValue; otherwise the offset simply moves past this child.
		if(index + 1 < _size || pendingValue != null)
		{
			abeforeValue = true;
		}

		if (abeforeValue) 
		{
			DataPosition nextValue = getNextValue(index, _size);

			boolean useColumnHeight = true;
			int chk_offsetY = offsetY + pChild.getObjectHeight() ;

			// Example: offsetY 100, object height 60, last line height 20. On a break into a top
			// value chk_offsetY is 120 and the result is the larger of that and the top slot; on a
			// break into any other value the result is 120 with no slot lookup; without a break it
			// is the larger of 160 and the slot chosen by getColumnHeight.
			if (isColumnBreak(dataValue, nextValue, this.groupIndexPath)  ) 
			{
				if (nextValue.isTop())
				{
				   chk_offsetY = offsetY + childHeight;
				}
				else
				{
					useColumnHeight = false;
					offsetY+= childHeight; // the next column starts after this child
				} 
			}
			
			if( useColumnHeight )
			{
				int a_diffHeight = getColumnHeight(dataValue, nextValue);
				offsetY = Math.max( a_diffHeight , chk_offsetY) ;
			}
		}
		else
		{
		   	offsetY+= pChild.getObjectHeight();
		}
		return offsetY;
	} 

	private int getColumnHeight(DataPosition first, DataPosition nextValue)
	{
        int height = 0;
		int column_top = 0;
		int column_bottom = 1;
        int column_lastTop = column_bottom + getContext().getGroupCount() + 1 ;
        
		// For a next group value, the base comes from the slot of the previous value's kind and
		// then rises to the maximum of the next value's level slot and every deeper slot, footer
		// included; with 2 groups and a next value at group level 0 this scans indices 2 to 4. A
		// next value of none of these kinds yields 0.
		if(nextValue.isTop())
		{
			height = maxHeights[column_top] ;
		}
		else if(nextValue.isBottom())
		{
			height = maxHeights[column_bottom] ;
		}
		else if(nextValue.isGroup())
		{
			if(first.isGroup())
			{
                  int i = column_bottom + first.getSection().getGroupLevel() ;                  
				  height = maxHeights[i + 1];
			}
			else if(first.isFooter())
			{
				  height = maxHeights[column_lastTop];
			}
			else if(first.isTopArea())
			{
				  height = maxHeights[column_top];
			}
            else if(first.isBottomArea())
			{
				  height = maxHeights[column_bottom];
			}
            if(nextValue.isGroup())
            {
                int i = column_bottom + nextValue.getSection().getGroupLevel() ;
			    for (int j=i + 1; j<maxHeights.length; j++)
		        {
			       if (height < maxHeights[j])
			       {
			          height = maxHeights[j];
			       }
		        }
            }
		}
        else if(nextValue.isFooter())
		{
			 height = maxHeights[column_lastTop] ;
		}
		
 		return height;
	  
	}
    
    /**
     * Also records the column bottom while a value is pending.
     */
    protected int getHeightWithOffset(PageFooterSection pFooter)
    {
	    int height = super.getHeightWithOffset(pFooter);
        // During a flush the column bottom is recorded as the footer's current height plus this
        // height.
        if (pendingValue != null)
        {
            columnBottom = pFooter.currentHeight + height;
        }
        return height;
    }

	/**
	 * Decides whether the value pDatatValue following pLTRepValue starts a new column.
	 */
   protected boolean isColumnBreak(DataPosition pLTRepValue, DataPosition pDatatValue, com.dranetor.reports.common.IndexPath pAreaIndexPath)
   {
		// Null positions or an inactive layout never break.
		if (pLTRepValue == null)
		{
		   return false;
		}
		if(pDatatValue == null )
		{
		   return false;
		}
	    if(! isActive()) 
		{
		   return false;
		}

		boolean bGet1Depth = pLTRepValue.getSection().isInGroup();
		boolean bGet2Depth = pDatatValue.getSection().isInGroup();

		// A top or bottom start followed by a value outside its area breaks; a next value that is
		// itself top or bottom does not.
		if(pLTRepValue.isTopStart() && !pDatatValue.isTop())
		{
		   return true;
		}
		if(pLTRepValue.isBottomStart() && !pDatatValue.isBottom())
		{
		   return true;			
		}
		if(pDatatValue.isTop())
		{
		   return false;
		}
		if(pDatatValue.isBottom())
		{
		   return false;
		}
				
		// A footer followed by another footer or by a value outside any group does not break;
		// other footers fall through to the group checks.
		if( pLTRepValue.isFooter())
		{
		   if (pDatatValue.isFooter() || !bGet2Depth)
		   {return false;}
		}
		
		if(!bGet1Depth && !bGet2Depth)
		{
		   return false;
		}
		
		 // Values before the first value of fo never break; the assertion then requires the next
		 // value to be that first value.
		 if ( pDatatValue.compareTo(fo.getFirstValue()) < 0 )
			return false;

		com.dranetor.reports.common.CommonUtil.Assert.check(fo.getFirstValue().equals(pDatatValue));

		com.dranetor.reports.common.IndexPath pDatatValuePath = null;
		try
		{
			pDatatValuePath = fo.getStartValue(); 		
		}
		catch (com.dranetor.reports.dataengine.DataEngineException e)
		{
			com.dranetor.reports.common.CommonUtil.Assert.check(false, e.getMessage());
		}	


		// A missing path on either side forces a break.
		if ( pAreaIndexPath == null || pDatatValuePath == null)
		{
			return true;
		}
		
		int areaPathLen = pAreaIndexPath.getDepth();
		int datatValuePathLen = pDatatValuePath.getDepth();
		// Two group values do not break when the area path is at least as deep as the next value's
		// path.
		if (pLTRepValue.isGroup() && pDatatValue.isGroup() && areaPathLen >= datatValuePathLen)
		{
			return false;
		}
      
		// Otherwise a break happens only when both paths agree on every shared level; with a
		// shared depth of 0 there is no break.
		int minLen = Math.min(areaPathLen, datatValuePathLen);
		if (minLen > 0)
		{
			return !pathsDiffer(pAreaIndexPath, pDatatValuePath, minLen);     
		}

		return false;
   }
   
	
	/**
	 *	Tests the group levels of both group index paths up to iLowest.
	 *	Returns true as soon as they have different group numbers at the same depth.
	 */
	static boolean pathsDiffer(
									com.dranetor.reports.common.IndexPath pAreaIndexPath, com.dranetor.reports.common.IndexPath pDatatValuePath, 
									int iLowest ) throws IndexOutOfBoundsException
	{
		if (pAreaIndexPath == null) throw new IndexOutOfBoundsException(); 
			
		if (pDatatValuePath == null) throw new IndexOutOfBoundsException();  
		
		// Levels are 1-based. Example: paths 2,5 and 2,7 with iLowest 2 match at level 1 and
		// differ at level 2, so the result is true; a null path or one shorter than iLowest throws
		// IndexOutOfBoundsException.
		for (int i = 1; i <= iLowest; i++)
		{
			if( pAreaIndexPath.getDepth() < i )
			{
				throw new IndexOutOfBoundsException();
			}
			
			if( pDatatValuePath.getDepth() < i )
			{
				throw new IndexOutOfBoundsException();  
			}

			
			if (
						pAreaIndexPath.getIndex( i ) 
				!= 	
						pDatatValuePath.getIndex( i ) 

			)
			{
				return true;
			}
		}
		return false;
	}
	
	protected SectionNaming getSectionNaming()
	{
		return sectionNaming;
	}
	protected boolean isSectionFull(DataPosition pDataValue ) 
	{
		if ( super.isSectionFull(pDataValue ) == true )
		{
			return true;
		}
		
		// Beyond the base test, the section is not full when the children placed before the first
		// child whose last data position sorts after pDataValue use less than half the page area
		// height. Example: page area 1000 high with 400 used before that child returns false; with
		// no such child, or 500 or more used, the result is true.
		int consumedHeight = 0;
		int start = 0;
		
		for( int i = start ; i < this.currentArea.getChildCount() ; i++)
		{
		      FormattedPage layout = this.currentArea.getChild(i);
		      DataPosition childValue =  layout.getLastDataSource(true);
		      
		      if( childValue != null && childValue.compareTo(pDataValue) > 0
		      )
		      {
		      	final double dHeightOfSection = this.pageArea.getSize().getHeight() ;
		      	if ( consumedHeight < ( dHeightOfSection * 0.5) )
		      		{
		      			return false;
		      		}
		      	break;
		      }
		      // Each child counts its adjusted height plus the spacing.
		      consumedHeight += layout.getAdjustedSize().getHeight() + spacing;
		}
		
		return true;
	}
}
