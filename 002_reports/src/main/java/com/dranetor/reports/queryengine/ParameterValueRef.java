package com.dranetor.reports.queryengine;

/** A parameter field of a query table that a query item gives a value to. */
public class ParameterValueRef extends TableField
{
    public ParameterValueRef(DatabaseTable table, String name, com.dranetor.reports.common.value.ValueType type, int length)
    {
        super(table, name, FieldKind.COMMAND_PARAMETER, type, length, null);
    }
}
