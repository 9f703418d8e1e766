package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class DatabaseConnectionException extends ReportException
{
    private static final long serialVersionUID = 1L;

    public DatabaseConnectionException()
    {
    }

    public DatabaseConnectionException(Throwable cause)
    {
        super(cause);
    }

    public DatabaseConnectionException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public DatabaseConnectionException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(factory, resourceKey, cause);
    }

    public DatabaseConnectionException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }
}
