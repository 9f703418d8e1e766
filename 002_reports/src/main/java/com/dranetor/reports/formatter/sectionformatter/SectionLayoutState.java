/*
 * Holds the layout state a SectionFormatter keeps while it formats sections: the current, first,
 * end, cached and new section instances, plus one GroupLayout per group index. Each getter clears
 * its matching validity flag when read, and the matching setter raises it again, so callers can
 * tell whether a value was set since it was last read. getCachedObject and getCachedNewObject
 * fetch their instances lazily from the formatter, based on the current object. Replacing the
 * current object recycles the previous one.
 */
package com.dranetor.reports.formatter.sectionformatter;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CommonUtil.Assert;

import java.util.ArrayList;
import java.util.List;

/**
 * SectionLayoutState - stores layout information for the section being formatted.
 *
 */
public class SectionLayoutState implements LayoutState
{
    /*
     * GroupLayout entries indexed by group; groups not yet seen are null.
     */
    private List groups;
    private SectionInstance currentObject;
    private SectionFormatter formatter;
    private boolean flagged;
    private SectionInstance firstObject;
    private SectionInstance cachedObject;
    private SectionInstance endObject;
    private SectionInstance cachedNewObject;
    private boolean firstValid;
    private boolean endValid;
    private boolean endMarked;
    private boolean newValid;
    private boolean objectValid;
    
    
    static SectionLayoutState create(SectionFormatter formatter) 
    {
        SectionLayoutState layout = new SectionLayoutState(formatter);
        
        return layout;
    }

    private SectionLayoutState(SectionFormatter formatter) 
    {
        currentObject = null;
        groups = new ArrayList();
        this.formatter = formatter;
        flagged = false;
        cachedNewObject = null;
        endObject = null;
        cachedObject = null;
        firstObject = null;
        newValid = true;
        endMarked = true;
        endValid = true;
        firstValid = true;
        objectValid = true;
    }
    

    void setFirstObject(SectionInstance object) 
    {
        firstObject = object;
        firstValid = true;
    }
    
    void setEndObject(SectionInstance object)
    {
        endObject = object;
        endMarked = true;
    }
    
    /**
     * The old instance is recycled only when a different object replaces it. currentObject is
     * cleared before recycle runs, so this state never points at an instance that is being
     * recycled.
     */
    void setCurrentObject(SectionInstance object, boolean flagged)
    {
        if (currentObject != null && currentObject != object)
        {
            SectionInstance oldObject = currentObject;
            currentObject = null;
            oldObject.recycle();
        }
        currentObject = object;
        this.flagged = flagged;
        objectValid = true;
    }

    /**
     * Pads the list with nulls up to the group index, then creates the GroupLayout on first use.
     * For example, with size 1 and groupIndex 3, three nulls are added to reach size 4, and slot 3
     * gets the new layout.
     */
    void addToGroup(SectionInstance object)
    {
        int groupIndex = object.getGroupIndex();
        while (groups.size() <= groupIndex)
            groups.add(null);

        GroupLayout layout = null;
        layout = (GroupLayout)groups.get(groupIndex);
        if (null == layout)
        {
            layout = new GroupLayout(formatter, groupIndex);
            groups.set(groupIndex, layout);
        }
        layout.addSection(object);
    }

    public SectionInstance getCurrentObject() throws CrystalException
    {
        Assert.check(currentObject != null);

        objectValid = false;
        return currentObject;
    }
    
    /**
     * Treats groupIdx as one-based, unlike addToGroup. A value of 0 gives null, and n reads entry
     * n-1 when the list has at least n entries.
     */
    GroupLayout findGroup(int groupIdx)
    {
        GroupLayout layout = null;
        
        if (groupIdx != 0 && groups != null && groups.size() >= groupIdx)
            layout = (GroupLayout)groups.get(groupIdx-1);
        
        return layout;
    }
    
    public SectionInstance getEndObject() throws CrystalException
    {
        endMarked = false;
        return endObject;
    }

    /**
     * The formatter is asked at most once while newValid holds. After the first call the flag is
     * false, so a null result is not requested again until the flag is reset.
     */
    public SectionInstance getCachedNewObject() throws CrystalException
    {
        if (cachedNewObject == null && newValid)
        {
            cachedNewObject = formatter.getNewSection(currentObject);
        }
        newValid = false;
        return cachedNewObject;
    }

    public SectionInstance getFirstObject() throws CrystalException
    {
        Assert.check(null != firstObject);
        
        firstValid = false;
        return firstObject;
    }

    /**
     * Unlike getCachedNewObject, this asks the formatter again whenever the cached value is still
     * null. Reading it clears endValid.
     */
    public SectionInstance getCachedObject() throws CrystalException
    {
        if (cachedObject == null)
        {
            cachedObject = formatter.getCachedSection(currentObject);
        }
        endValid = false;
        return cachedObject;
    }

    /**
     * Requires a current object. For example, 3 groups give 2.
     */
    public int getLastIndex()
    {
        return currentObject.getGroupCount() - 1;
    }
    
    public GroupLayout getGroupAt(int groupIndex)
    {
        return (GroupLayout)groups.get(groupIndex);
    }

    public boolean isFlagged()
    {
        return flagged;
    }
    
    public boolean isEndMarked()
    {
        return endMarked;
    }
    
    public boolean isFirstValid()
    {
        return firstValid;
    }
    
    public boolean isEndValid()
    {
        return endValid;
    }
    
    public boolean isNewValid()
    {
        return newValid;
    }
    
    /**
     * Uses a zero-based index. Padded null slots report no content, and an index past the list
     * size makes List.get throw.
     */
    public boolean hasContent(int group)
    {
        GroupLayout layout = (GroupLayout)groups.get(group);
        
        if (null == layout)
            return false;
        
        return layout.hasContent();
    }
    
    public void setFormatterFlag(boolean value)
    {
        formatter.setFlag(value);
    }
    
    void setGroupValue(int group, int index)
    {
        GroupLayout layout = getGroupAt(group);
        layout.setValue(index);
    }
    
    /**
     * Skips null slots, which are left by the padding in addToGroup.
     */
    void resetGroups()
    {
        int groupCount = groups.size();
        
        for (int i = 0; i < groupCount; ++i)
            if (groups.get(i) != null) ((GroupLayout)groups.get(i)).reset();
    }
    
    public String getObjectName()
    {
        return formatter.getReport().getSection().getName();
    }
}
