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
        return this.field == null ? null : this.field.getName();
    }
}
