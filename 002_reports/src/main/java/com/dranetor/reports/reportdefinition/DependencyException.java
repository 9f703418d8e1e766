/*
 * Signals that the dependencies of a field could not be built. Like its ReportException base, it
 * can wrap a cause or a resource message. It can also carry the field that failed, which getField
 * returns.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class DependencyException extends ReportException
{
    private static final long serialVersionUID = 1L;

    public DependencyException()
    {
    }

    public DependencyException(Throwable cause)
    {
        super(cause);
    }

    public DependencyException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public DependencyException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(factory, resourceKey, cause);
    }

    public DependencyException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }

    /**
     * Set only by the field constructor; it stays null after every other constructor.
     */
    private FieldDefinition2 field;

    /** The field whose dependencies could not be built. */
    public DependencyException(FieldDefinition2 field)
    {
        // No message, resource key or cause is passed to the base class, so the field is the only
        // detail this exception carries.
        this.field = field;
    }

    public FieldDefinition2 getField()
    {
        return field;
    }
}
