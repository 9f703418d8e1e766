/*
 * Keeps an ordered list of object slots for one report section, each slot an ObjectList with a
 * leak count. serialize stores the list as plain ints: the slot count, then for each slot its leak
 * count, its object count and each object's index in the section. read clears the list and
 * rebuilds it in that same order, turning the indexes back into the section's objects, so the
 * section must hold its objects in the same order when reading as when writing.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;

import java.util.ArrayList;
import java.util.List;

/** The object slots of report sections. */
public class SectionSlots
{
    /**
     * The slots of one section, in order. A slot is stored as its leak count and the indexes
     * (in the section) of its objects.
     */
    public static class ObjectCollection
    {
        private final ReportSection section;
        /**
         * A raw list of slots; get casts each entry to ObjectList and getSlot casts it to
         * ObjectSlot.
         */
        private final List slots = new ArrayList();

        public ObjectCollection(ReportSection section)
        {
            this.section = section;
        }

        public int size()
        {
            return slots.size();
        }

        public ObjectList get(int index)
        {
            return (ObjectList) slots.get(index);
        }

        /**
         * Returns null on an empty collection rather than throwing, as getLast does.
         */
        public ObjectList getFirst()
        {
            return slots.isEmpty() ? null : get(0);
        }

        public ObjectList getLast()
        {
            return slots.isEmpty() ? null : get(slots.size() - 1);
        }

        /** The slot at that row, null past the last one. */
        public ObjectList getSlotAt(int row)
        {
            // A negative row also gives null, so callers can probe without a bounds check.
            return row >= 0 && row < slots.size() ? get(row) : null;
        }

        void add(int index, ObjectList slot)
        {
            // An out-of-range index appends, so with 3 slots both index 5 and index -1 land at
            // position 3.
            if(index < 0 || index > slots.size())
                slots.add(slot);
            else
                slots.add(index, slot);
        }

        /** A new empty slot at dbIndex (-1 = at the end). */
        public ObjectList insertSlot(int dbIndex)
        {
            return new ObjectSlot(this, dbIndex);
        }

        /** A new slot at the end with that leak count. */
        public ObjectList createSlot(int leakCount, boolean newColumns)
        {
            ObjectList slot = insertSlot(-1);
            slot.setLeakCount(leakCount);
            return slot;
        }

        public void remove(ObjectList slot)
        {
            slots.remove(slot);
        }

        public ObjectSlot getSlot(int index)
        {
            return (ObjectSlot) slots.get(index);
        }

        /** A slot that now belongs to another collection leaves this one. */
        void setSlot(ObjectSlot slot)
        {
            // A slot that this collection still owns stays in the list.
            if(slot.getCollection() != this)
                slots.remove(slot);
        }

        void addSlot(ObjectSlot slot)
        {
            slots.add(slot);
        }

        public void dispose()
        {
            // Only empties the list and leaves the slots themselves untouched.
            slots.clear();
        }

        public void serialize(ObjectWriter writer)
            throws ReportException
        {
            // The count comes first so read knows how many slots follow.
            writer.writeInt(slots.size());
            for(int i = 0; i < slots.size(); i++)
            {
                ObjectList slot = get(i);
                writer.writeInt(slot.getLeakCount());
                writer.writeInt(slot.size());
                // indexOfObject turns each object into its position in the section, and read turns
                // that position back into an object with getObject.
                for(Object o : slot)
                    writer.writeInt(section.indexOfObject((ReportObject) o));
            }
        }

        public void write(ObjectWriter writer, ReportDefinition document)
            throws ReportException
        {
            serialize(writer);
        }

        public void read(RecordReader reader)
            throws ReportException
        {
            // Clearing first makes read replace any slots already held instead of adding to them.
            slots.clear();
            int count = reader.readInt();
            for(int i = 0; i < count; i++)
            {
                // Each slot comes from insertSlot(-1), and read never calls add on it.
                ObjectList slot = insertSlot(-1);
                slot.setLeakCount(reader.readInt());
                int objects = reader.readInt();
                for(int j = 0; j < objects; j++)
                    slot.add(section.getObject(reader.readInt()));
            }
        }

        public static ObjectCollection load(RecordReader reader, ReportDefinition document, ReportSection section)
            throws ReportException
        {
            ObjectCollection collection = new ObjectCollection(section);
            collection.read(reader);
            return collection;
        }
    }
}
