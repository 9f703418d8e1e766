/*
 * Signals field errors as a ReportException subtype; each constructor hands its arguments
 * unchanged to the ReportException constructor of the same shape, taking a cause, a resource
 * factory with a key, or that key plus a cause or one argument.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class FieldException extends ReportException
{
    /**
     * Fixed serialization version, so serialized instances stay readable while it is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public FieldException()
    {
    }

    public FieldException(Throwable cause)
    {
        super(cause);
    }

    public FieldException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public FieldException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(factory, resourceKey, cause);
    }

    public FieldException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }
}
