package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class ReportModificationException extends ReportException
{
    private static final long serialVersionUID = 1L;

    public ReportModificationException()
    {
    }

    public ReportModificationException(Throwable cause)
    {
        super(cause);
    }

    public ReportModificationException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public ReportModificationException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(factory, resourceKey, cause);
    }

    public ReportModificationException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }
}
