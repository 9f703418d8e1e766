package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.ValueType;

/** What kind of query object to create, with its value type and length in bytes. */
public class QueryOptions
{
    /** QueryEngine.SQL_EXPRESSION or QueryEngine.PARAMETER */
    public int kind;
    public ValueType valueType;
    public int length;
}
