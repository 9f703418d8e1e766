package com.dranetor.reports.queryengine;

/** The database name of a report's database field. */
public class DatabaseField
{
    private final String fieldName;

    public DatabaseField(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public String getFieldName()
    {
        return this.fieldName;
    }
}
