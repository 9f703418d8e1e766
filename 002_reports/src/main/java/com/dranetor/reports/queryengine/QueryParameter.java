package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collections.NamedElement;
import com.dranetor.reports.common.value.FieldValue;

/** A value for a parameter field of a command or stored procedure. */
public class QueryParameter implements java.io.Serializable, NamedElement
{
    private static final long serialVersionUID = 1L;

    private TableField field;
    private FieldValue value;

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

    /** The name of the parameter field the value is for. */
    public String getName()
    {
        return this.field == null ? null : this.field.getName();
    }
}
