package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

/**
 * A change to the report was refused. Unchecked: first-commit code throws it where it is not
 * declared (ReportDefinition.applyOptions) and calls validateReport unguarded
 * (ReportDocument.applyStructure). The message is looked up as a ReportException's is.
 */
public class ReportModificationException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /** Gives the message (resource factory, key and argument). */
    private final ReportException detail;

    public ReportModificationException()
    {
        this.detail = new ReportException();
    }

    public ReportModificationException(Throwable cause)
    {
        super(cause);
        this.detail = new ReportException(cause);
    }

    public ReportModificationException(CrystalResourcesFactory factory, String resourceKey)
    {
        this.detail = new ReportException(factory, resourceKey);
    }

    public ReportModificationException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(cause);
        this.detail = new ReportException(factory, resourceKey, cause);
    }

    public ReportModificationException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        this.detail = new ReportException(factory, resourceKey, argument);
    }

    public String getMessage()
    {
        return detail.getMessage();
    }
}
