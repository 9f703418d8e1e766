/*
 * An exception for condition errors that adds no behaviour: each constructor hands its arguments
 * unchanged to the matching ReportException constructor, which takes either nothing, a cause, or a
 * resource factory and key with an optional cause or one argument.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class ConditionException extends ReportException
{
    private static final long serialVersionUID = 1L;

    public ConditionException()
    {
    }

    public ConditionException(Throwable cause)
    {
        super(cause);
    }

    public ConditionException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public ConditionException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(factory, resourceKey, cause);
    }

    public ConditionException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }
}
