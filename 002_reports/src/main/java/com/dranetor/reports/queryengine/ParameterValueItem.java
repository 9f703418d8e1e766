/*
 * Holds one parameter's value for a query. The QueryItem setters store the parameter and the
 * value, and the package-level getters read them back. Both stay null until they are set.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.FieldValue;

/** A parameter's value within a query of a session. */
public class ParameterValueItem implements QueryItem
{
    private final TableConnection session;
    private ParameterValueRef parameter;
    private FieldValue value;

    public ParameterValueItem(TableConnection session)
    {
        this.session = session;
    }

    public void setParameter(ParameterValueRef parameter)
    {
        this.parameter = parameter;
    }

    public void setValue(FieldValue value)
    {
        this.value = value;
    }

    ParameterValueRef getParameter()
    {
        return this.parameter;
    }

    FieldValue getValue()
    {
        return this.value;
    }
}
