package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.ValueType;

/** A field an SQL expression refers to. */
public class QueryField extends FieldReference
{
    QueryField(String name, ValueType valueType)
    {
        super(name, FieldKind.COLUMN, valueType);
    }
}
