package com.dranetor.reports.queryengine;

/** What a table field is: a column of a table, or a parameter of a command or stored procedure. */
public final class FieldKind
{
    public static final FieldKind COLUMN = new FieldKind();
    public static final FieldKind COMMAND_PARAMETER = new FieldKind();

    private FieldKind()
    {
    }
}
