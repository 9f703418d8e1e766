package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.ValueType;

/** Traits of field value types. */
public class FieldTraits
{
    /** The size in bytes of a fixed-size value type, 0 for variable-size types. */
    public static int getValueSize(ValueType type)
    {
        return ValueTypes.getSize(type);
    }
}
