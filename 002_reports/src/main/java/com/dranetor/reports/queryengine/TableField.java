package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;

/** A field of a table that may be a parameter (of a command or stored procedure), with its default value. */
public class TableField extends RecordField
{
    /** not kept when the session is saved (field values are not serializable) */
    private final transient FieldValue defaultValue;

    public TableField(DatabaseTable table, String name, FieldKind kind, ValueType type, int length, FieldValue defaultValue)
    {
        super(table, name, kind, type, length, true, false);
        this.defaultValue = defaultValue;
    }

    public FieldValue getDefaultValue()
    {
        return this.defaultValue;
    }

    /** A parameter of a command or stored procedure takes one value per call. */
    public boolean isMultiValue()
    {
        return false;
    }
}
