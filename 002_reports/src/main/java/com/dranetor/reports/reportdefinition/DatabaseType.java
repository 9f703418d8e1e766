package com.dranetor.reports.reportdefinition;

/** The character set a report's database stores text in (a CHARACTER field reads as text of it). */
public final class DatabaseType
{
    public static final DatabaseType UNICODE = new DatabaseType("UNICODE");

    public static final DatabaseType ANSI = new DatabaseType("ANSI");

    private final String name;

    private DatabaseType(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}
