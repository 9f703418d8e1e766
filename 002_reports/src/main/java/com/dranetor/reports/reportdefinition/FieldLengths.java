package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.ValueType;

public class FieldLengths
{
    /**
     * The length in bytes of a field of that type: the fixed size of the type, or the default field
     * size (131070, FieldDefinition2's initial size) for variable-size types (strings, memos, blobs).
     */
    public static int lengthFor(ValueType type)
    {
        int size = ValueTypes.getSize(type);
        return size > 0 ? size : 131070;
    }
}
