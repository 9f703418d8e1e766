package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;

/**
 * A list of report objects. As a slot of a section (SectionSlots.ObjectCollection) it also keeps
 * its leak count: how many rows of the section the slot's objects reach past the first.
 */
public class ObjectList extends ArrayList
{
    private SectionSlots.ObjectCollection owner;
    private int leakCount;

    public ObjectList()
    {
    }

    ObjectList(SectionSlots.ObjectCollection owner)
    {
        this.owner = owner;
    }

    public int getLeakCount()
    {
        return leakCount;
    }

    public void setLeakCount(int leakCount)
    {
        this.leakCount = leakCount;
    }

    /** The right edge of the rightmost object in the slot (0 when empty). */
    public int getRightEdge()
    {
        int far = 0;
        for(Object o : this)
        {
            int right = ((ReportObject) o).getExtent().getRight();
            if(far < right)
                far = right;
        }
        return far;
    }

    /** Takes the slot out of the collection that holds it. */
    public void remove()
    {
        if(owner != null)
            owner.remove(this);
        owner = null;
    }
}
