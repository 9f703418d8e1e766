/*
 * Holds an ordered list of child formatted objects, each placed at an offset inside the container,
 * and passes splitting, painting, serialization, hit testing and search down to them. Offsets live
 * in objectBounds, which stores only those that differ from getDefaultOffset, so getOffset is the
 * one way positions are read. Traversals translate coordinates by each child's offset on the way
 * down: split subtracts the x offset, paint and encapsulate shift the origin, and findHit shifts
 * the cursor back. findByName keeps its place in a stack of child indices so a later search can
 * resume inside the same nested child.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.Twip;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.serialization.SerializationException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.encapsulation.Encapsulatable;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationContext;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.FormatterState;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.SearchOptions;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Container that maintains a list of layout objects.
 */
public abstract class ObjectContainer extends FormattedObject implements Layoutable, Cloneable
{
    /**
     * Children in insertion order; this is the paint order, and reverse order is used for hit
     * testing and for last data positions.
     */
    private ArrayList children;
    /**
     * Created lazily; a null map or a missing entry means the child sits at its default offset.
     */
    private HashMap objectBounds;

    /**
     * @param initialCapacity the initial number of children that this container will have.
     */
    public ObjectContainer (Boundary startBoundary, Boundary endBoundary, int initialCapacity)
    {
        super(startBoundary, endBoundary);
        children = new ArrayList(initialCapacity);
    }

    public ObjectContainer (Boundary startBoundary, Boundary endBoundary)
    {
        super(startBoundary, endBoundary);
        children = new ArrayList();
    }
    
    public int getChildCount ()
    {
        return children.size();
    }
    
    public FormattedPage getChild (int pIndex)
    {
        return (FormattedPage) children.get(pIndex);
    }
    
    /**
     * Adds an Area as a child.
     * @param pChild the child, cannot be <b>null</b>.
     */
    public void addChild (FormattedPage pChild)
    {
        // Appends after the current last child.
        addChildAt(pChild, children.size());
    }
    
    /**
     * Adds an Area as a child at a specific location.<br> 
     * Preconditions:<ol>
     * <li>pChild must be non-null.
     * </ol>
     */
    public void addChildAt (FormattedPage pChild, int pPos)
    {
        com.dranetor.reports.common.CommonUtil.Assert.check(pChild != null);
        // Inserting at pPos shifts later children up by one; pPos must lie between 0 and the child
        // count.
        children.add(pPos, pChild);
    }
    
    public void removeChild(int pIndex) {
          // The child's stored offset is dropped too, so objectBounds keeps no entry for removed
          // children.
          FormattedPage child = (FormattedPage) children.remove(pIndex);
          if (objectBounds != null) {
              objectBounds.remove(child);
          }
    }
    /**
     * Gets the default bound for this child.
     */
    protected BorderDefaults getDefaultOffset(FormattedPage pChild)
    {
        // The base default places every child at the origin.
        return BorderDefaults.ORIGIN;
    }

    /**
     * Gets the offset value for this child.
     * @param pChild the child who's offset value we want.
     * @return the offset value.
     */
    public BorderDefaults getOffset(FormattedPage pChild)
    {
        // Returns the stored offset, falling back to the default when none is stored or the map
        // does not exist yet.
        BorderDefaults offset = null;
        if (objectBounds != null)
        {
        	offset = (BorderDefaults) objectBounds.get(pChild);
        }
        if (offset == null)
        {
        	offset = getDefaultOffset(pChild);
        }
        return offset;
    }


    /**
     * Sets the offset value for the child.
     */
    public void setOffset(FormattedPage pChild, BorderDefaults pOffset)
    {
        // Setting a child back to its default removes its entry, so the map holds only overrides;
        // the map is created on the first non-default offset.
        if (getDefaultOffset(pChild).equals(pOffset))
        {
            if (objectBounds != null)
            {
                objectBounds.remove(pChild);
            }
        }
        else
        {
            if (objectBounds == null)
            {
                objectBounds = new HashMap();
            }
            objectBounds.put(pChild, pOffset);
        }
    }
    
    
    /**
     * Determines the cached size change for a particular child.
     * @param pChild the child who's cached size we want.
     * @return the size change in twips.
     */
    public SizeChangeEvent getCachedSizeChange(FormattedPage pChild)
    {
        // The child's bounds are moved into this container's coordinates by its offset.
        SizeChangeEvent size = pChild.getCachedBounds();
        BorderDefaults offset = getOffset(pChild);
        return size.translate(offset.x, offset.y);
    }


    /**
     * Determines the layout size change for a particular child.
     * @param pChild the child who's layout size we want.
     * @return the size change in twips.
     */
    public SizeChangeEvent getLayoutSizeChange(FormattedPage pChild)
    {
        SizeChangeEvent size = pChild.getLayoutBounds();
        BorderDefaults offset = getOffset(pChild);
        return size.translate(offset.x, offset.y);
    }

    public Boundary split(int pSplitPos)
    throws FormatterException
    {
        com.dranetor.reports.common.CommonUtil.Assert.check(pSplitPos < getAdjustedSize().getWidth(), 
        		"Cut position should be less than the full width");
        // A position at or left of 0 is handled by the superclass; one at or beyond the object
        // width yields null and leaves the container unchanged.
        if (pSplitPos <= 0)
        {
        	return super.split(pSplitPos);
        }
        else if (pSplitPos >= getObjectWidth())
        {
            // The split lies at or beyond the end of this row.
            return null;
        }

        Map childBoundaries = null;
        // Walks from the last child down so removeChild(i) shifts only children already visited.
        for (int i = getChildCount() - 1; i >=0; i--)
        {
            FormattedPage child = getChild(i);
            BorderDefaults offset = getOffset(child);
            if (isSplitChild(child, pSplitPos))
            {
                // The split position is made relative to the child. Example: a split at 3000 with
                // the child at x 1000 splits the child at 2000. A null boundary means the child
                // needs no continuation.
                Boundary childBoundary = child.split(pSplitPos-offset.x);
            	if (childBoundary == null)
                {
                	continue;
                }
                
                if (childBoundaries == null)
                {
                    childBoundaries = new HashMap();
                }
                // Boundaries are keyed by the child's first data position, see getChildKey.
                childBoundaries.put(getChildKey(child), childBoundary);
            }
            
            // Children that start past the split position are removed.
            if (offset.x > pSplitPos)
            {
            	removeChild(i);
            }
        }

        // After the children, the container width becomes pSplitPos and its right side is marked
        // open.
        cutAtBoundary(pSplitPos);
        super.closedAtRight = false;

        // The returned boundary carries the split position, end border, children's boundaries
        // (null if none) and current height; its cursor is the last valid data position.
        SplitBoundary splitGap = new SplitBoundary(pSplitPos, getEndBorder(), 
                            childBoundaries, getObjectHeight(), null);
        DataPosition dataSource = getLastDataSource(true);
        splitGap.setCursor(dataSource);
        return splitGap;
    }

        
    /**
     * Cuts the container itself at a horizontal split: its width becomes the split position.
     */
    protected void cutAtBoundary(int pSplitPos)
    {
        setWidthQuietly(pSplitPos);
    }

    /**
     * If there's a split at pSplitPos, is pChild involved?
     */
    protected boolean isSplitChild(FormattedPage pChild, int pSplitPos)
    {
        // Only children whose right edge, in container coordinates, lies past the split take part.
        if (getLayoutSizeChange(pChild).getRight() > pSplitPos) return true;
        return false;
    }


    /**
     * Does nothing by default.
     */
    public void updateSectionHeight(MapBoundary pBoundary)
    {
    	
    }


    /**
     * Update the height of children in response to a width change
     */
    protected void updateChildrenHeight(int pWidth)
    {
        // Each nested container receives the width minus its x offset, so 5000 with a child at x
        // 1000 passes 4000; only widths are changed here, and this container only grows, never
        // shrinks.
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
        	FormattedPage child = getChild(i);
            if (child instanceof ObjectContainer)
            {
            	BorderDefaults bd = getOffset(child);
                ((ObjectContainer)child).updateChildrenHeight(pWidth-bd.x);
            }
        }
        
        if(pWidth > this.getObjectWidth())
        	this.setWidth(pWidth);
    }


    /**
     * Generates a key for this child.
     */
    protected Object getChildKey(FormattedPage pChild)
    {
        return pChild.getFirstDataSource(true);
    }

    
    public Boundary splitAtHeight(int pHeight, boolean pRightJustify, Boundary pBoundary)
    throws FormatterException
    {
        // A split delta of 0 is used.
        return splitAtHeight(pHeight, pRightJustify, pBoundary, 0);
    }


    protected Boundary splitAtHeight(int pHeight, boolean pRightJustify, Boundary pBoundary, int pSplitDelta)
    throws FormatterException
    {
        Map containerBoundaries = null;
        // For a SplitBoundary, ObjectSplitter.split receives a copy of its child boundaries rather
        // than the map itself.
        if (pBoundary instanceof SplitBoundary)
        {
            containerBoundaries = new HashMap();
            containerBoundaries.putAll(((MapBoundary)pBoundary).getChildBoundaries());
        }
        
        Boundary boundary = 
                ObjectSplitter.split(this, pHeight, null, containerBoundaries, 
                        pRightJustify, pSplitDelta, null);
        
        // The original boundary is then brought in line with the copy: each of its keys takes the
        // copy's entry, or is removed when the copy lacks it; keys present only in the copy are
        // not added. Its end position becomes that of the new boundary.
        if (boundary != null && pBoundary instanceof SplitBoundary)
        {
            SplitBoundary splitBoundary = (SplitBoundary)pBoundary;
            // The keys are copied into a new set so removing entries does not disturb the
            // iteration.
            Set boundaryKeys = new HashSet(splitBoundary.getChildBoundaries().keySet());
            Iterator childKeys = boundaryKeys.iterator();
            while (childKeys.hasNext())
            {
                Object key = childKeys.next();
                if (containerBoundaries.containsKey(key))
                {
                    splitBoundary.putChildBoundary(key, (Boundary)containerBoundaries.get(key));
                }
                else
                {
                    splitBoundary.removeChildBoundary(key);
                }
            }
            splitBoundary.setEndPosition(boundary.getEndPosition());
            
            return boundary;
        }            

        return boundary;
    }

    /**
     * Passes the context on to all the children.
     */
    public void accept(FormatterState p)
    throws EncapsulationException
    {
        // This object accepts first, then each child in list order; a null child fails the
        // assertion.
        super.accept(p);
        for (Iterator iter = children.iterator(); iter.hasNext(); )
        {
            FormattedPage child = (FormattedPage) iter.next();
            com.dranetor.reports.common.CommonUtil.Assert.check(child != null);
            ((Encapsulatable) child).accept(p);
        }
    }

    public void encapsulate(FormatterState state, ObjectWriter pCheckArgs)
    throws SerializationException, EncapsulationException
    {
        // The state must be an EncapsulationContext.
        EncapsulationContext pCaps = (EncapsulationContext) state;
        super.encapsulate(pCaps, pCheckArgs);
        
        for (Iterator iter = children.iterator(); iter.hasNext(); )
        {
            FormattedPage child = (FormattedPage) iter.next();

            com.dranetor.reports.common.CommonUtil.Assert.check(child != null);
            
            // Skip spacers as they are just used for formatting.
            if (child instanceof Spacer)
            {
            	continue;
            }
            
            BorderDefaults offset = getOffset(child);

            // Shift the origin by the child's offset while the child is encapsulated.
            TwipSize origBound = pCaps.getOrigin();
            // Example: origin (100, 200) and offset (50, 0) give (150, 200) for the child; the
            // finally block restores the origin even if the child throws.
            if (offset.x != 0 || offset.y != 0)
            {
            	pCaps.setOrigin(
                		new TwipSize(
                				origBound.cx + offset.x, 
                				origBound.cy + offset.y));
            }
            try
            {
            	child.encapsulate(pCaps, pCheckArgs);
            } 
            finally
            {
            	pCaps.setOrigin(origBound);
            }            
        }
    }


	/**
	 * Passes thru to children.
	 */
	public void paint(Graphics2D pDD, RenderContext pCtx) throws FormatterException
	{
		super.paint(pDD, pCtx);
		
		// With several passes and this not the final one, children are painted twice on a new
		// context built from pCtx, first with both pass flags set and then with both cleared, so
		// the flags are set on the new context rather than on pCtx.
		if (pCtx.hasPasses() && (!pCtx.isFinalPass()))
		{
			RenderContext clone = new RenderContext(pCtx);
			clone.setPassFlag(true);
			clone.setSecondPassFlag(true);
			paintChildren(pDD, clone);
			clone.setPassFlag(false);
			clone.setSecondPassFlag(false);
			paintChildren(pDD, clone);
		}
		else
		{
			paintChildren(pDD, pCtx);
		}
	}

	private void paintChildren(Graphics2D pDD, RenderContext pCtx) 
		throws FormatterException
	{
		for (Iterator iter = children.iterator(); iter.hasNext(); )
		{
			FormattedPage child = (FormattedPage) iter.next();
			BorderDefaults offset = getOffset(child);
			
			// form the dimensions of the child
			TwipSize ch = child.getAdjustedSize();
			
			// Offsets and sizes are in twips and converted to points; children entirely outside
			// the clip are not painted.
			if (pDD.hitClip(
						Twip.TwipsToPointsInt(offset.x), 
						Twip.TwipsToPointsInt(offset.y), 
						Twip.TwipsToPointsInt(ch.getWidth()), 
						Twip.TwipsToPointsInt(ch.getHeight())))
			{
				// Store the current transform so we can reset it after every call to the child.
				AffineTransform curTrans = pDD.getTransform();
				try
				{
					// Each child paints in its own coordinates, and the saved transform is
					// restored afterwards even when painting throws.
					pDD.translate(
							Twip.TwipsToPoints(offset.x),
							Twip.TwipsToPoints(offset.y));
					child.paint(pDD, pCtx);
				}
				finally
				{
					pDD.setTransform(curTrans);
				}
			}
		}
	}
	
	/**
	 * Creates a Swing component for this object. When the flag is set, a panel
	 * holding the components of all children is built.
	 */
	public javax.swing.JComponent createComponent(boolean pAcessibilityEnabled)
	throws FormatterException
	{
		// Only with the flag set is a panel built: children are placed absolutely at their offsets
		// in points and sized to their preferred size, and the panel's preferred size is this
		// object's width and height.
		if (pAcessibilityEnabled == false)
			return super.createComponent(pAcessibilityEnabled);
		else
		{
			JPanel panel = new JPanel();
			panel.setLayout(null);
			
			for (Iterator iter = children.iterator(); iter.hasNext(); )
			{
				FormattedPage child = (FormattedPage) iter.next();
				
				JComponent component = child.createComponent(pAcessibilityEnabled);
				panel.add(component);

				BorderDefaults offset = getOffset(child);
				component.setLocation(Twip.TwipsToPointsInt(offset.x), Twip.TwipsToPointsInt(offset.y));
			    component.setSize(component.getPreferredSize());
			}
			
			panel.setPreferredSize(new Dimension(Twip.TwipsToPointsInt(this.getObjectWidth()), Twip.TwipsToPointsInt(this.getObjectHeight())));
			return panel;
		}
	}

    /**
     * @see Layoutable#isFloating()
     */
    public boolean isFloating()
    {
    	// True only when there is at least one child and every child is floating.
    	int count = getChildCount();
    	if (count == 0)
    	{
    		// An empty container is not floating.
    		return false;
    	}
        
    	for (int i = 0; i < count; i++)
        {
        	if (getChild(i).isFloating() == false)
        	{
        		return false;
        	}
        }
        return true;
    }


	public boolean hasChildren() 
	{
		return (children.size() > 0);
	}


    public boolean isLocked()
    {
        return false;
    }

    
    public boolean isMultiLine()
    {
        return false;
    }

	public boolean isFirstSuppressed() 
	{
		// Suppression is read from the first or last child; an empty container is never
		// suppressed.
		if (getChildCount() == 0) return false;
		return getChild(0).isFirstSuppressed();
	}

	public boolean isLastSuppressed() 
	{
		if (getChildCount() == 0) return false;
		return getChild(getChildCount() - 1).isLastSuppressed();
	}


    public boolean isSplittable()
    {
        return false;
    }

    public DataPosition getFirstDataSource(boolean pUpdate)
    {
        return getDataSourceFiltered(pUpdate, true);
    }
    
    public DataPosition getDataSourceFiltered(boolean pUpdate, boolean pCountFloaters)
    {
        // Returns the first child data position that is non-null and valid, in child order;
        // floating children are skipped unless pCountFloaters is set. Null when no child has one.
        int i, count = this.children.size();
        for (i = 0; i < count; i++)
        {
        	FormattedPage child = (FormattedPage)children.get(i);
        	if (pCountFloaters || child.isFloating() == false)
        	{        	
	            DataPosition dataSource = child.getFirstDataSource(pUpdate); 
	            if (dataSource != null && dataSource.isValid())
	            {
	                return dataSource;
	            }
        	}
        }
        return null;
    }
    
    public DataPosition getLastDataSource(boolean pUpdate)
    {
        // Scans from the last child backwards, floating children included, and returns the first
        // valid position found, or null.
        for (ListIterator iter = children.listIterator(children.size());
                iter.hasPrevious();)
        {
    		FormattedPage child = (FormattedPage)iter.previous();
            DataPosition dataSource = child.getLastDataSource(pUpdate);
            if (dataSource != null && dataSource.isValid())
            {
                return dataSource;
            }
        }
        return null;        
    }

    public DataPosition findLastDataSource(boolean pUpdate, boolean pCountFloaters)
    {
        for (ListIterator iter = children.listIterator(children.size());
                iter.hasPrevious();)
        {
           FormattedPage child = (FormattedPage)iter.previous();
           
           // Same backward scan, but floating children are skipped unless pCountFloaters is true.
           if (child.isFloating() == false || pCountFloaters == true)
            {            
                DataPosition dataSource = child.getLastDataSource(pUpdate);
            	if (dataSource != null && dataSource.isValid())
	            {
	            	return dataSource;
	            }
            }
        }
        return null;        
    }

	/** The children were formatted in the same section instance. */
	public void setInstanceKey(com.dranetor.reports.dataengine.ObjectKey instanceKey)
	{
		super.setInstanceKey(instanceKey);
		// Every direct child that is a FormattedObject gets the same key.
		for (int i = 0; i < getChildCount(); i++)
		{
			if (getChild(i) instanceof FormattedObject)
			{
				((FormattedObject) getChild(i)).setInstanceKey(instanceKey);
			}
		}
	}

	protected Hit findHit(BorderDefaults pCursor, List pObjectList)
	{
        // Children are tested from last to first, so the child painted last is found first.
        // Example: cursor (600, 400) and a child at offset (500, 100) give (100, 300) in the
        // child's coordinates.
        for (ListIterator iter = children.listIterator(children.size());
                iter.hasPrevious();)
        {
        	FormattedPage child = (FormattedPage)iter.previous();
        	
            BorderDefaults offset = getOffset(child);
            // Translate the hit information so that it is relative within the
            // coordinates of the child.
            BorderDefaults cursor = pCursor.translate(offset.x * -1
                    , offset.y * -1);
            Hit matched = ((FormattedObject)child).findHit(cursor
                    , pObjectList);
            if (matched != null)
            {
                return matched;
            }
        }

        Hit result = super.findHit(pCursor, pObjectList);
        
		// Without a list the hit is returned directly. With a list, hits are collected instead:
		// this object is added only if nothing was added before it, and null is returned.
		if (pObjectList == null)
		{
			return result;
		}

		// Add this object to the list if nothing has been added yet.
		if ((result != null) && pObjectList.isEmpty())
		{
			pObjectList.add(result);
		}
		return null;
	}


    public Object clone()
            throws CloneNotSupportedException
    {
        ObjectContainer cl = (ObjectContainer) super.clone();
        
        // The child list and offset map are copied, but the children themselves are shared with
        // the original, so changing a child affects both.
        cl.children = (ArrayList) children.clone();
        if (objectBounds == null)
        {
        	cl.objectBounds = null;
        }
        else
        {
        	cl.objectBounds = (HashMap) objectBounds.clone();
        }
        return cl;
    }

    /**
     * Determines whether or not this container has a multi-line child.
     * @return <code>true</code> if a direct child is multi-line and
     * <code>false</code> otherwise.   
     */
    public boolean hasMultiLineChild()
    {
    	// Only direct children are checked; deeper multi-line objects are not found.
    	int count = this.getChildCount();
    	for(int i = 0; i < count; i++)
    	{
    		if (getChild(i).isMultiLine())
    		{
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Cached state for <code>containsSplitChild()</code>.
     */
    protected boolean nestedChecked = false;
    protected boolean nestedResult = false;
    
    /**
     * Figures out if a split child is in this object (or nested object).
     */    
    public boolean containsSplitChild()
    {
        // The result is computed on the first call and cached in nestedResult; later calls return
        // it even if the children have changed since.
        if (nestedChecked == false)
        {
            int count = this.getChildCount();
            for (int i = 0; i < count; i++)
            {
                if (((FormattedObject)getChild(i)).containsSplitChild())
                {
                    nestedResult = true;
                    break;
                }
            }
            nestedChecked = true;
        }
        return nestedResult;
    }    


    /**
     * the search state for <code>findByName</code>
     */
    protected int currentIndex = 0;    

    /** 
     * Search for a given name.
     */
    public boolean findByName(Stack pSearchState, SearchOptions pSearchData, String pName)
    {
        // An empty container never matches.
        if (getChildCount() == 0)
        {
            return false;
        }
        
        initIndex(pSearchState, pSearchData, pName);
    
        while (true)
        {
        	FormattedPage currentChild = currentChild(pSearchData);
            if (currentChild == null)
            {
                return false;
            }
            else if (currentChild.findByName(pSearchState, pSearchData, pName))
            {
                // The index is pushed after anything the child pushed, so the outermost index ends
                // on top of the stack, where initIndex pops it first on the next search.
                pSearchState.push(new Integer(currentIndex));
                return true;
            }
            advance(pSearchState, pSearchData);            
        }
    }

    /**
     * Initializes the search index.
     */
    protected void initIndex(Stack pSearchState, SearchOptions pSearchData, String pName)
    {
        // With no saved state the search starts at the first child for a first or forward search
        // and at the last child otherwise; with saved state it resumes at the popped index, the
        // child that matched last time.
        if (pSearchState.isEmpty())
        {
            if (pSearchData.firstSearch)
            {
                currentIndex = 0;
            }
            else if (pSearchData.forward)
            {
                currentIndex = 0;
            }
            else
            {
                currentIndex = getChildCount() - 1;
            }
        }
        else
        {
            currentIndex = ((Integer)pSearchState.pop()).intValue();
        }
    }
    

    protected FormattedPage currentChild(SearchOptions pSearchData)
    {
        com.dranetor.reports.common.CommonUtil.Assert.check(currentIndex <= Integer.MAX_VALUE);
        // Returns null once the index leaves the children in the search direction, which ends the
        // loop in findByName.
        if (pSearchData.forward)
        {
            if (currentIndex >= getChildCount()) return null;
        }
        else if (currentIndex < 0)
        {
            return null;
        }
        return getChild(currentIndex);
    }


    protected void advance(Stack pSearchState, SearchOptions pSearchData)
    {
        if (pSearchData.forward)
        {
            currentIndex++;
        }
        else
        {
            currentIndex--;
        }
        // Clearing the stack makes the next child start its own search from its beginning; after
        // the first advance the search is no longer a first search.
        pSearchState.clear();
        if (pSearchData.firstSearch)
        {
        	pSearchData.firstSearch = false;
        }
    }

    /**
     * Compares two container items in this object.
     *  0 == equal
     * -1 == item pChildOneNum is "before" item pChildTwoNum
     *  1 == item pChildOneNum is "after" item pChildTwoNum
     * 
     * @param pChildOneNum index of the first child
     * @param pChildTwoNum index of the second child
     * @return see integer conventions above
     */
    protected int compareChildren (int pChildOneNum, int pChildTwoNum)
    {
    	FormattedPage childOne = getChild(pChildOneNum);
    	FormattedPage childTwo = getChild(pChildTwoNum);
    	
    	BorderDefaults offsetOne = getOffset(childOne);
    	BorderDefaults offsetTwo = getOffset(childTwo);
    	
        // Orders children by top offset, then left offset, then index. Example: offsets (0, 100)
        // and (500, 50) return 1 because the second child is higher; equal offsets at indices 2
        // and 5 return -1.
        if (offsetOne.y < offsetTwo.y)
        {
            return -1;
        }
        else if ((offsetOne.y == offsetTwo.y) &&
                 (offsetOne.x < offsetTwo.x))
        {
            return -1;
        }
        else if ((offsetOne.y == offsetTwo.y) &&
                 (offsetOne.x == offsetTwo.x))
        {
            // Same position: order by index.
            if (pChildOneNum < pChildTwoNum)
            {
                return -1;
            }
            else if (pChildOneNum > pChildTwoNum)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
        else
        {
            return 1;
        }
    }
    /**
     * Gets the cursor type that the object should work with
     * while hovering.
     */
    public java.awt.Cursor getCursor()
    {
        // always the default cursor
        return Cursor.getDefaultCursor();
    }
    
    protected void collectSections(List pSectionCollection)
    {
        // Section objects are collected without looking inside them; other containers are searched
        // depth-first in child order.
        if (this instanceof FormattedSectionObject)
        {
            pSectionCollection.add(this);
        }
        else
        {
            for (Iterator childs = children.iterator(); childs.hasNext(); )
            {
                Object obj = childs.next();
                if (obj instanceof ObjectContainer)
                {
                    ((ObjectContainer)obj).collectSections(
                        pSectionCollection);
                }
            }    
        }
    }
    

    /**
     * Finds the child in this object hierarchy with the given name.
     */    
    public FormattedPage findChild(String pChildName)
    {
        for (Iterator childs = children.iterator(); childs.hasNext(); )
        {
            Object obj = childs.next();
            
            // Names are matched ignoring case; each child is checked before its descendants and
            // the first match wins.
            if (((FormattedPage)obj).getName().equalsIgnoreCase(pChildName))
            {
                return (FormattedPage)obj;
            }
            else if (obj instanceof ObjectContainer)
            {
                FormattedPage result = ((ObjectContainer)obj).findChild(pChildName);
                if (result != null)
                {
                    return result;
                }
            }
        }
        return null;
    }
    
    
    static boolean isVisibleWithContent(FormattedField pField)
    {
        FieldObject reportObject = (FieldObject)pField.getReportObject();
        // A field counts only when its report object is visible and its field definition has
        // content.
        return reportObject.isVisible() && reportObject.getFieldDefinition().hasContent();
    }

    
    static boolean canSplit(ObjectContainer pContainer)
    {
        // Sections set to keep together cannot be split; any other container can.
        if (pContainer instanceof FormattedSectionObject &&  
        	((FormattedSectionObject)pContainer).getSectionDef().getSectionFormat().isKeepTogether())
        {
            return false;
        }
        return true;
    }

    public int replicate(int pCopies, int pWidth)
    {
    	// clone the child
    	int repCount = 0; 
    	try
    	{
			// getChildCount is read on each pass, so the bound includes children inserted during
			// the loop.
			for (int i = 0; i < getChildCount(); i++) {
				FormattedPage child = getChild(i);

				if (child instanceof ObjectContainer) {
					ObjectContainer ocChild = (ObjectContainer) child;
					// Containers are replicated recursively unless canSplit rejects them; spacers
					// and hidden or empty fields are left alone.
					if (canSplit(ocChild)) {
						repCount += ocChild.replicate(pCopies, pWidth);
					}
				} else if (child instanceof FormattedField && !(child instanceof Spacer))
				{
					FormattedField field = (FormattedField) child;
									
					if (isVisibleWithContent(field))
					{
						BorderDefaults offset = getOffset(child);
                        BorderDefaults newOffset;
						FormattedField newField;
						for (int j = 0; j < pCopies; j++) {
							newField = (FormattedField) field.clone();
                            // Copy j lands (j+1)*pWidth to the right. Example: 2 copies with width
                            // 3000 and a field at x 500 give copies at x 3500 and 6500, each
                            // inserted right after the previous one; ++i steps past them so they
                            // are not replicated again.
                            newOffset = offset.shiftX((j+1)*pWidth);
							addChildAt(newField, ++i);
							setOffset(newField, newOffset);
							repCount++;
						}
					}
				}
			}
    	} 
    	catch (CloneNotSupportedException e)
    	{
    	}
    	// Counts every copy added, nested ones included; a CloneNotSupportedException ends the
    	// loop and the count so far is returned.
    	return repCount;
    }
    
    /**
     * Sets the column of each field from its accumulated horizontal offset.
     * 
     * @param pSectionFlag passed on to the fields.
     * @param pPagePareaWidth the width of the column.
     * @param pColumnOffset the horizontal offset of this container.
     */
    public void updateOffsets(boolean pSectionFlag, int pPagePareaWidth, int pColumnOffset)
    {
    	for (Iterator iter = children.iterator(); iter.hasNext(); )
        {
            FormattedPage child = (FormattedPage) iter.next();
			BorderDefaults childOffset = getOffset(child);
            // Offsets accumulate down the tree, so each field sees its x offset relative to the
            // outermost call.
            int offsetAfterSetting = (childOffset.x + pColumnOffset);
			if (child instanceof ObjectContainer)
			{
            	((ObjectContainer)child).updateOffsets(pSectionFlag, pPagePareaWidth, offsetAfterSetting);
			}
			else if (child instanceof FormattedField)
			{
				// Columns are 1-based: with width 3000, offset 6500 gives column 3 and offset 2999
				// gives column 1. pPagePareaWidth must be non-zero.
				int readColumns = (offsetAfterSetting / pPagePareaWidth);
                int currentColumn = readColumns + 1;
				FormattedField field = (FormattedField)child;
				field.setColumn(currentColumn, pSectionFlag);
			}
        }
    }


    /**
     * Sets the height of the container to the bottom of its lowest child.
     */
	protected void fitHeightToChildren() 
	{
        // An empty container is not resized.
        if (getChildCount() == 0) return;
        int height = getObjectHeight();
        // Containers with zero or negative height are left as they are.
        if (height <= 0) return;
        
		int pageHeight = 0;
        for (Iterator iter = children.iterator(); iter.hasNext(); )
        {
            FormattedPage child = (FormattedPage) iter.next();
			// Spacers do not count toward the height.
			if(child instanceof Spacer)continue;
			BorderDefaults offset = getOffset(child);
			TwipSize sz = child.getAdjustedSize();
			int current = offset.y + sz.getHeight();   
			if (pageHeight < current) pageHeight = current;
        }
        // The height becomes the lowest child bottom, so it can shrink as well as grow.
        if (pageHeight != getObjectHeight())
        {
        	setHeight(pageHeight);
        }
	}

	
	public void removeEmpty()
	{
		// Walks backwards so removing a child does not shift children not yet visited.
		for (int i = getChildCount() - 1; i >= 0; i--)
		{
			FormattedPage child = getChild(i); 
            // Spacers are kept whatever their width.
            if (child instanceof Spacer) continue; 
            // Any other child with zero or negative width is removed.
            if (child.getObjectWidth() <= 0)
			{
				removeChild(i);
			}
			else if (child instanceof FormattedSectionObject)
			{
				// Section objects are kept and not cleaned inside; other containers are cleaned
				// recursively.
				continue;
			}
			else if (child instanceof ObjectContainer)
			{
				((ObjectContainer)child).removeEmpty();
			}
		}
	}

}
