/*
 * A report exception for a mapping failure that may carry the list of fields that could not be
 * mapped; only the four-argument constructor sets that list.
 */
package com.dranetor.reports.reportdefinition.datainterface.mapping;

import java.util.List;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class MappingException extends ReportException
{
    private static final long serialVersionUID = 1L;

    /**
     * Stays null unless the four-argument constructor set it, so callers of getFields must allow
     * for null.
     */
    private List fields;

    public MappingException()
    {
    }

    public MappingException(Throwable cause)
    {
        super(cause);
    }

    public MappingException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public MappingException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(factory, resourceKey, cause);
    }

    public MappingException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }

    /** argument names the item; fields are the fields that could not be mapped (may be null). */
    public MappingException(CrystalResourcesFactory factory, String resourceKey, Object argument, List fields)
    {
        super(factory, resourceKey, argument);
        // The list is stored as given, not copied, so later changes to it show through getFields.
        this.fields = fields;
    }

    public List getFields()
    {
        return fields;
    }
}
