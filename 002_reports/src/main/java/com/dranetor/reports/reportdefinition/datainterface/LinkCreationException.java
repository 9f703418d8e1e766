/*
 * Raised by LinkDescriptor.createLink when a stored link's source or target field is not among the
 * data interface's current fields; the DataInterfaceException from that lookup becomes its cause.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class LinkCreationException extends ReportException
{
    private static final long serialVersionUID = 1L;

    public LinkCreationException()
    {
    }

    /**
     * LinkDescriptor uses this form: the cause carries the lookup failure, and there is no message
     * key of its own.
     */
    public LinkCreationException(Throwable cause)
    {
        super(cause);
    }

    public LinkCreationException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public LinkCreationException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(factory, resourceKey, cause);
    }

    public LinkCreationException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }
}
