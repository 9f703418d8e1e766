package com.dranetor.reports.queryengine;

import java.sql.ResultSet;

/** A result set pushed into a report by the application, read through the JavaBeans driver. */
public class JavaResultSetSource
{
    private final ResultSet resultSet;

    public JavaResultSetSource(ResultSet resultSet)
    {
        this.resultSet = resultSet;
    }

    public ResultSet getResultSet()
    {
        return this.resultSet;
    }
}
