package com.dranetor.reports.reportdefinition;

/** A slot created at a given place of its section's collection (-1 = at the end). */
public class IndexedObjectSlot extends ObjectList
{
    public IndexedObjectSlot(SectionSlots.ObjectCollection owner, int index)
    {
        super(owner);
        owner.add(index, this);
    }
}
