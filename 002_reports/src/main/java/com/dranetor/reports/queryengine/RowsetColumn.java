package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.FieldValue;

/** A column of a rowset: the field it reads and, while the rowset is on a row, that row's value. */
public class RowsetColumn
{
    private final FieldReference fieldRef;
    private final String name;
    private FieldValue value;

    RowsetColumn(FieldReference fieldRef, String name)
    {
        this.fieldRef = fieldRef;
        this.name = name;
    }

    public FieldReference getFieldRef()
    {
        return this.fieldRef;
    }

    public int getId()
    {
        return this.fieldRef.getId();
    }

    public String getName()
    {
        return this.name;
    }

    public FieldValue getValue() throws QueryEngineException
    {
        return this.value;
    }

    void setValue(FieldValue value)
    {
        this.value = value;
    }
}
