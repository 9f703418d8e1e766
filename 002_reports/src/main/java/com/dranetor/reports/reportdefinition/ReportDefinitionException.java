/*
 * Signals a report definition error by passing each constructor's arguments unchanged to the
 * matching ReportException constructor.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class ReportDefinitionException extends ReportException
{
    /**
     * A fixed version lets serialized instances read back after recompiling.
     */
    private static final long serialVersionUID = 1L;

    public ReportDefinitionException()
    {
    }

    public ReportDefinitionException(Throwable cause)
    {
        super(cause);
    }

    /**
     * The message is looked up by key in the given factory's resources, optionally with a cause or
     * one argument.
     */
    public ReportDefinitionException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public ReportDefinitionException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(factory, resourceKey, cause);
    }

    public ReportDefinitionException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }
}
