package com.dranetor.reports.queryengine;

/** Whether a table is read directly or through the result of an SQL command. */
public final class TableMode
{
    public static final TableMode DIRECT = new TableMode();
    public static final TableMode COMMAND = new TableMode();

    private TableMode()
    {
    }
}
