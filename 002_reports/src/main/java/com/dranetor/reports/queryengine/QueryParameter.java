package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collections.NamedElement;
import com.dranetor.reports.common.value.FieldValue;

/** A value for a parameter field of a command or stored procedure. */
public class QueryParameter implements java.io.Serializable, NamedElement
{
    private static final long serialVersionUID = 1L;

    private TableField field;
    private FieldValue value;
    /** A value passed as a Java object (a pushed result set); null when the value is a field value. */
    private transient Object object;

    public TableField getField()
    {
        return this.field;
    }

    public void setField(TableField field)
    {
        this.field = field;
    }

    public FieldValue getValue()
    {
        return this.value;
    }

    public void setValue(FieldValue value)
    {
        this.value = value;
    }

    /** The value as a Java object: the object passed, else the field value. */
    public Object getObject()
    {
        return this.object == null ? this.value : this.object;
    }

    public void setObject(Object object)
    {
        this.object = object;
    }

    /** The name of the parameter field the value is for. */
    public String getName()
    {
        return this.field == null ? this.name : this.field.getName();
    }

    /*
     * A parameter of a connection (a named value its driver takes) has no field: it has its own name,
     * value type and option bits.
     */
    private String name;
    private com.dranetor.reports.common.value.ValueType valueType;
    private int flags;

    /** Names a parameter that is for no field (a connection's parameter). */
    public void setName(String name)
    {
        this.name = name;
    }

    /** The value type: the field's, else the one set. */
    public com.dranetor.reports.common.value.ValueType getValueType()
    {
        return this.field == null ? this.valueType : this.field.getValueType();
    }

    public void setValueType(com.dranetor.reports.common.value.ValueType valueType)
    {
        this.valueType = valueType;
    }

    /** The option bits of a connection's parameter (8: a secret value, such as a password, not to be copied). */
    public int getFlags()
    {
        return this.flags;
    }

    public void setFlags(int flags)
    {
        this.flags = flags;
    }
}
