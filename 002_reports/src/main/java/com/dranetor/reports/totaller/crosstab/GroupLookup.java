package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.value.FieldValue;

import java.util.Comparator;

/**
 * Finds the group of a level for a record: a key made of the record's group value (and the value
 * shown) is compared with the groups' values, by group value first and shown value second.
 */
public class GroupLookup implements Comparator {
    /** The values a group is looked up by. */
    public static class Key {
        final FieldValue value;
        final FieldValue display;

        Key(FieldValue value, FieldValue display) {
            this.value = value;
            this.display = display;
        }
    }

	public GroupLookup.Key createKey(FieldValue value, FieldValue display)
	{
		return new Key(value, display);
	}

	public int compare(Object a, Object b)
	{
		int order = GroupSorter.compareValues(valueOf(a), valueOf(b));
		return order != 0 ? order : GroupSorter.compareValues(displayOf(a), displayOf(b));
	}

	private static FieldValue valueOf(Object o)
	{
		return o instanceof Key ? ((Key) o).value : ((ChildEntry) o).getGroupValue();
	}

	private static FieldValue displayOf(Object o)
	{
		return o instanceof Key ? ((Key) o).display : ((ChildEntry) o).getDisplayValue();
	}
}
