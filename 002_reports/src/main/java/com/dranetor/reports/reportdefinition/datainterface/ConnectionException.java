package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class ConnectionException extends ReportException
{
    private static final long serialVersionUID = 1L;

    public ConnectionException()
    {
    }

    public ConnectionException(Throwable cause)
    {
        super(cause);
    }

    public ConnectionException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public ConnectionException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(factory, resourceKey, cause);
    }

    public ConnectionException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }
}
