package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

/** Failure of the query engine: connecting to a data source, building or running a query. */
public class QueryEngineException extends ReportException {
    private static final long serialVersionUID = 1L;

    public QueryEngineException(Throwable cause) {
        super(cause);
    }

    public QueryEngineException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }
}
