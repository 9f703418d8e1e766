/*
 * A ReportException subclass with the package's usual five constructors; none of them adds state,
 * and each passes its arguments straight to ReportException.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class QueryBuilderException extends ReportException
{
    private static final long serialVersionUID = 1L;

    public QueryBuilderException()
    {
    }

    public QueryBuilderException(Throwable cause)
    {
        super(cause);
    }

    /**
     * The message is named by a key in the factory's resource bundle rather than given as text.
     */
    public QueryBuilderException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public QueryBuilderException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(factory, resourceKey, cause);
    }

    public QueryBuilderException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }
}
