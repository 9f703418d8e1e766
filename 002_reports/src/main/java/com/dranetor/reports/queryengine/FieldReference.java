/*
 * Describes a field the query engine knows, giving each one an id from a counter shared by the
 * class. The value type is not serialized; only its code is saved, and getValueType rebuilds the
 * type from that code on first use after loading.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.ValueType;

/** A field the query engine knows: its id within the session, name, kind and value type. */
public class FieldReference implements java.io.Serializable, com.dranetor.reports.common.collections.NamedElement
{
    private static final long serialVersionUID = 1L;

    /**
     * The lock in the constructor makes each new field take the next number, so the first id is 1.
     */
    private static int lastId = 0;

    private final int id;
    private String name;
    private FieldKind kind;
    /** not serializable: saved as its code */
    private transient ValueType valueType;
    private final int valueTypeCode;

    FieldReference(String name, FieldKind kind, ValueType valueType)
    {
        synchronized (FieldReference.class)
        {
            this.id = ++lastId;
        }
        this.name = name;
        this.kind = kind;
        this.valueType = valueType;
        // A code of -1 means there is no value type, and getValueType then returns null.
        this.valueTypeCode = valueType == null ? -1 : valueType.getCode();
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
        // The type is rebuilt from its code once and then cached.
        if (this.valueType == null && this.valueTypeCode >= 0)
        {
            this.valueType = ValueType.fromCode(this.valueTypeCode);
        }
        return this.valueType;
    }

    public String toString()
    {
        return this.name;
    }
}
