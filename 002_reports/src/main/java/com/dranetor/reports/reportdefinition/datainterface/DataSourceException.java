/*
 * Signals a failure of a report's data source; unlike DataInterfaceException and
 * ConnectionException, it derives from ReportException and not from QueryEngineException.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class DataSourceException extends ReportException
{
    private static final long serialVersionUID = 1L;

    public DataSourceException()
    {
    }

    public DataSourceException(Throwable cause)
    {
        super(cause);
    }

    public DataSourceException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    /**
     * Keeps the lower-level failure as the cause next to the resource-keyed message, so its stack
     * trace is not lost.
     */
    public DataSourceException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(factory, resourceKey, cause);
    }

    public DataSourceException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }
}
