package com.dranetor.reports.queryengine;

/** Whether a table is read directly or through the result of an SQL command. */
public final class TableMode implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    private static final java.util.List ALL = new java.util.ArrayList();
    public static final TableMode DIRECT = new TableMode();
    public static final TableMode COMMAND = new TableMode();

    private final int index;

    private TableMode()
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
