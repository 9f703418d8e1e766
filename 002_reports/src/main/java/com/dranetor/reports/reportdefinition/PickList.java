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
}
