package com.dranetor.reports.queryengine;

/** What a table field is: a column of a table, or a parameter of a command or stored procedure. */
public final class FieldKind implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    private static final java.util.List ALL = new java.util.ArrayList();
    public static final FieldKind COLUMN = new FieldKind();
    public static final FieldKind COMMAND_PARAMETER = new FieldKind();

    private final int index;

    private FieldKind()
    {
        this.index = ALL.size();
        ALL.add(this);
    }

    /** A loaded constant is the same object as the one in this class, so == keeps working. */
    private Object readResolve()
    {
        return ALL.get(this.index);
    }
}
