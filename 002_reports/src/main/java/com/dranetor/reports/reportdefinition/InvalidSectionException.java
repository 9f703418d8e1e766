/*
 * Declares a ReportException subclass whose constructors each pass their arguments unchanged to
 * the matching ReportException constructor. Callers can raise it with no detail, with a cause,
 * with a CrystalResourcesFactory and resource key, or with that key plus a cause or one argument.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class InvalidSectionException extends ReportException
{
    /**
     * A fixed serialization version, kept while the class's serialized form stays the same.
     */
    private static final long serialVersionUID = 1L;

    public InvalidSectionException()
    {
    }

    public InvalidSectionException(Throwable cause)
    {
        super(cause);
    }

    public InvalidSectionException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public InvalidSectionException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(factory, resourceKey, cause);
    }

    public InvalidSectionException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }
}
