package com.dranetor.reports.queryengine.collections;

import com.dranetor.reports.common.collections.FieldSet;

/** Query parameters handed from a report's parameter values to the query engine. */
public class QueryParameterList extends FieldSet
{
    private static final long serialVersionUID = 1L;
}
