package com.dranetor.reports.reportdefinition;

/** The character set a report's database stores text in (a CHARACTER field reads as text of it). */
public final class db
{
    public static final db UNICODE = new db("UNICODE");

    public static final db ANSI = new db("ANSI");

    private final String name;

    private db(String name)
    {
        this.name = name;
    }

    public String toString()
    {
        return name;
    }
}
