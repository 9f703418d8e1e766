package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.reportdefinition.datainterface.DataSourceException;

/**
 * Failure of the query engine: connecting to a data source, building or running a query. A data source
 * failure (RowsetCursor handles both, the engine's first).
 */
public class QueryEngineException extends DataSourceException {
    private static final long serialVersionUID = 1L;

    public QueryEngineException() {
    }

    public QueryEngineException(Throwable cause) {
        super(cause);
    }

    public QueryEngineException(CrystalResourcesFactory factory, String resourceKey) {
        super(factory, resourceKey);
    }

    public QueryEngineException(CrystalResourcesFactory factory, String resourceKey, Throwable cause) {
        super(factory, resourceKey, cause);
    }

    public QueryEngineException(CrystalResourcesFactory factory, String resourceKey, Object argument) {
        super(factory, resourceKey, argument);
    }
}
