package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.List;

import com.dranetor.reports.common.InvalidValueException;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;

/**
 * The default values of a parameter field with their descriptions, all of one value type, and where
 * the values come from (ValueSourceInfo).
 */
public class ValueDefinitionInfo
{
    private final ValueType valueType;
    private final List values = new ArrayList();
    private final List descriptions = new ArrayList();
    private ValueSourceInfo sourceInfo;

    public ValueDefinitionInfo(ValueType valueType)
    {
        this.valueType = valueType;
    }

    public ValueType getValueType()
    {
        return valueType;
    }

    /** A value of another type than the info's is refused. */
    public void addValue(FieldValue value, String description) throws InvalidValueException
    {
        if(value != null && value.getValueType() != valueType)
            throw new InvalidValueException();
        values.add(value);
        descriptions.add(description);
    }

    public int getValueCount()
    {
        return values.size();
    }

    public FieldValue getValue(int index)
    {
        return (FieldValue)values.get(index);
    }

    public String getDescription(int index)
    {
        return (String)descriptions.get(index);
    }

    public ValueSourceInfo getSourceInfo()
    {
        return sourceInfo;
    }

    public void setSourceInfo(ValueSourceInfo sourceInfo)
    {
        this.sourceInfo = sourceInfo;
    }
}
