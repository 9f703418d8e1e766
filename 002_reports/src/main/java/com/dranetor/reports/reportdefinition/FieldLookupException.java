/*
 * Reports a failed field lookup as a ReportException subtype; every constructor passes its
 * arguments straight to the matching ReportException constructor, so an instance may carry no
 * detail, a cause alone, or a resource factory and key with an optional cause or argument.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class FieldLookupException extends ReportException
{
    /**
     * Fixed serialization version, as for the other report exceptions.
     */
    private static final long serialVersionUID = 1L;

    public FieldLookupException()
    {
    }

    public FieldLookupException(Throwable cause)
    {
        super(cause);
    }

    public FieldLookupException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public FieldLookupException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(factory, resourceKey, cause);
    }

    /**
     * The single argument is passed through with the factory and key, unchanged.
     */
    public FieldLookupException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }
}
