package com.dranetor.reports.reportdefinition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The value types of the fields a report uses: each type a used field has is mapped to true.
 */
public class ValueTypeUsage
{
    private final Map usage = new HashMap();

    public ValueTypeUsage(ReportDefinition definition)
    {
        for (Iterator it = definition.getFieldsInUse().iterator(); it.hasNext();)
        {
            Object field = it.next();
            if (field instanceof FieldDefinition2)
                usage.put(((FieldDefinition2)field).getValueType(), Boolean.TRUE);
        }
    }

    /** Value type to Boolean. */
    public Map getUsage()
    {
        return usage;
    }
}
