package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.ValueType;

/** A field the query engine knows: its id within the session, name, kind and value type. */
public class FieldReference
{
    private static int lastId = 0;

    private final int id;
    private String name;
    private FieldKind kind;
    private ValueType valueType;

    FieldReference(String name, FieldKind kind, ValueType valueType)
    {
        synchronized (FieldReference.class)
        {
            this.id = ++lastId;
        }
        this.name = name;
        this.kind = kind;
        this.valueType = valueType;
    }

    public int getId()
    {
        return this.id;
    }

    public String getName()
    {
        return this.name;
    }

    void setName(String name)
    {
        this.name = name;
    }

    public FieldKind getKind()
    {
        return this.kind;
    }

    public ValueType getValueType()
    {
        return this.valueType;
    }

    public String toString()
    {
        return this.name;
    }
}
