package com.dranetor.reports.queryengine;

import com.dranetor.reports.queryengine.collections.ParameterList;

/** Settings of a browsing query. */
public class QueryParameters
{
    /** the most records to read; 0 for all */
    public int maxRecords;
    /** every field read is required by the report */
    public boolean fieldsRequired;
    /** the report's table options */
    public Object tableOptions;
    /** the query serves a browsing cursor */
    public boolean forBrowsing;
    private final ParameterList parameterList = new ParameterList();

    public ParameterList getParameterList()
    {
        return this.parameterList;
    }
}
