/*
 * Keeps a parameter's offered values and their descriptions in two parallel lists that add fills
 * together, so the value and description at one index belong to each other. getItem pairs them
 * back into an Item, and count gives the number of pairs. The value type is fixed when the list is
 * made, and add does not check values against it.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.List;

/** The default values offered for a parameter, each with its description. */
public class PickList
{
    private final ValueType valueType;
    private final List values = new ArrayList();
    private final List descriptions = new ArrayList();

    public PickList(ValueType valueType)
    {
        this.valueType = valueType;
    }

    public void add(FieldValue value, String description)
    {
        values.add(value);
        descriptions.add(description);
    }

    public ValueType getValueType()
    {
        return valueType;
    }

    public int count()
    {
        return values.size();
    }

    public Item getItem(int index)
    {
        // Builds a new Item on each call; an index outside 0 to count() - 1 makes the list throw
        // IndexOutOfBoundsException.
        return new Item((FieldValue) values.get(index), (String) descriptions.get(index));
    }

    /** One value of the list with its description. */
    public static class Item
    {
        private final FieldValue value;
        private final String description;

        Item(FieldValue value, String description)
        {
            this.value = value;
            this.description = description;
        }

        public FieldValue getValue()
        {
            return value;
        }

        public String getDescription()
        {
            return description;
        }
    }
}
