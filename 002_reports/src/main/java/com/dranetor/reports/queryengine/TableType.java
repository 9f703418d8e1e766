package com.dranetor.reports.queryengine;

/** What a query table is: a database table, a view, a stored procedure or an SQL command. */
public final class TableType implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;
    private static final java.util.List ALL = new java.util.ArrayList();
    public static final TableType TABLE = new TableType(0);
    public static final TableType VIEW = new TableType(1);
    public static final TableType STORED_PROCEDURE = new TableType(2);
    public static final TableType COMMAND = new TableType(3);

    private final int code;

    private final int index;

    private TableType(int code)
    {
        this.index = ALL.size();
        ALL.add(this);
        this.code = code;
    }

    public int getCode()
    {
        return this.code;
    }

    /** A loaded constant is the same object as the one in this class, so == keeps working. */
    private Object readResolve()
    {
        return ALL.get(this.index);
    }
}
