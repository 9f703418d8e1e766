package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.queryengine.QueryEngineException;

/** A table's connection could not be made (a query engine failure: callers handle it with the engine's). */
public class ConnectionException extends QueryEngineException
{
    private static final long serialVersionUID = 1L;

    public ConnectionException(Throwable cause)
    {
        super(cause);
    }

    public ConnectionException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }
}
