/*
 * Failures of the data interface's own operations, raised as query engine exceptions so that a
 * handler of QueryEngineException catches them too; LinkDescriptor.currentField wraps one from
 * DataInterface.findField in a LinkCreationException.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class DataInterfaceException extends com.dranetor.reports.queryengine.QueryEngineException
{
    private static final long serialVersionUID = 1L;

    public DataInterfaceException()
    {
    }

    public DataInterfaceException(Throwable cause)
    {
        super(cause);
    }

    /**
     * factory and resourceKey name the message's string resource;
     * DataInterfaceResources.getFactory() gives this package's bundle.
     */
    public DataInterfaceException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public DataInterfaceException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(factory, resourceKey, cause);
    }

    public DataInterfaceException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }
}
