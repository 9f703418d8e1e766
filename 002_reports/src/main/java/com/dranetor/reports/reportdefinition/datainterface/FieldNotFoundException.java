/*
 * A report exception for a field that could not be found, built in the same five ways as this
 * package's other exceptions: empty, from a cause, or from a resource key with an optional cause
 * or argument.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class FieldNotFoundException extends ReportException
{
    private static final long serialVersionUID = 1L;

    public FieldNotFoundException()
    {
    }

    public FieldNotFoundException(Throwable cause)
    {
        super(cause);
    }

    public FieldNotFoundException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public FieldNotFoundException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(factory, resourceKey, cause);
    }

    public FieldNotFoundException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }
}
