package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.List;

import com.dranetor.reports.common.value.FieldValue;

/**
 * The default values offered for a parameter with their descriptions
 * (ParameterFieldDefinition.setDefaultValues replaces the field's values with them).
 */
public class DefaultValueList
{
    private final List values = new ArrayList();
    private final List descriptions = new ArrayList();

    public void add(FieldValue value, String description)
    {
        values.add(value);
        descriptions.add(description);
    }

    public int getCount()
    {
        return values.size();
    }

    public FieldValue getValue(int index)
    {
        return (FieldValue) values.get(index);
    }

    public String getDescription(int index)
    {
        return (String) descriptions.get(index);
    }
}
