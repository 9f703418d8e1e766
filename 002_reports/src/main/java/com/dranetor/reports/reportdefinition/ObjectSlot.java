package com.dranetor.reports.reportdefinition;

/**
 * A slot of a section's object collection (SectionSlots.ObjectCollection): the slot's objects and
 * leak count (ObjectList) plus its vertical offset in the section and the collection it belongs
 * to. Merging sections moves slots to the other collection and shifts their offsets.
 */
public class ObjectSlot extends ObjectList
{
    private int offset;
    private SectionSlots.ObjectCollection collection;

    /** A new slot at that place of the collection (-1 = at the end). */
    ObjectSlot(SectionSlots.ObjectCollection collection, int index)
    {
        super(collection);
        this.collection = collection;
        collection.add(index, this);
    }

    public int getOffset()
    {
        return offset;
    }

    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    SectionSlots.ObjectCollection getCollection()
    {
        return collection;
    }

    void setCollection(SectionSlots.ObjectCollection collection)
    {
        this.collection = collection;
    }

    /** An entry of the slot: the report object at that place, seen as an element of the slot. */
    public final class Reference implements ReportElement
    {
        private final ReportObject object;

        Reference(ReportObject object)
        {
            this.object = object;
        }

        public ReportObject getObject()
        {
            return object;
        }

        public ReportObject getReportObject()
        {
            return object;
        }

        /** Takes the object out of the slot. */
        public void destroy()
        {
            ObjectSlot.this.remove(object);
        }
    }

    public int getReferenceCount()
    {
        return size();
    }

    public Reference getReference(int index)
    {
        return new Reference((ReportObject) get(index));
    }

    public int getCount()
    {
        return getReferenceCount();
    }

    public ReportElement getElement(int index)
    {
        return getReference(index);
    }

    /** Takes the slot out of the collection that holds it now. */
    public void remove()
    {
        if(collection != null)
            collection.remove(this);
        collection = null;
    }
}
