/*
 * A ReportException subclass with no state of its own; each constructor forwards its arguments
 * unchanged to the ReportException constructor of the same shape.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class ParameterLookupException extends ReportException
{
    private static final long serialVersionUID = 1L;

    public ParameterLookupException()
    {
    }

    public ParameterLookupException(Throwable cause)
    {
        super(cause);
    }

    /**
     * The factory and resource key pass straight through; building any message text from them is
     * left to ReportException.
     */
    public ParameterLookupException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public ParameterLookupException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(factory, resourceKey, cause);
    }

    public ParameterLookupException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }
}
