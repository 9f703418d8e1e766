package com.dranetor.reports.queryengine;

/** What a query table is: a database table, a view, a stored procedure or an SQL command. */
public final class TableType
{
    public static final TableType TABLE = new TableType(0);
    public static final TableType VIEW = new TableType(1);
    public static final TableType STORED_PROCEDURE = new TableType(2);
    public static final TableType COMMAND = new TableType(3);

    private final int code;

    private TableType(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return this.code;
    }
}
