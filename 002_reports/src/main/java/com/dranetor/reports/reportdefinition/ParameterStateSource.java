package com.dranetor.reports.reportdefinition;

/**
 * The state of a report's parameter values during a run (the data engine's parameter value
 * provider is one).
 */
public abstract class ParameterStateSource
{
    /** Values must still be asked for before the report can run. */
    public abstract boolean isPromptRequired();

    /** The current values of the parameter of that name (empty when none is given yet). */
    public abstract java.util.List getParameterValues(String name) throws ParameterLookupException;

    /** The current values of the parameter of that name, or null when none is given yet. */
    public java.util.List findParameterValues(String name) throws ParameterLookupException
    {
        java.util.List values = getParameterValues(name);
        return values.isEmpty() ? null : values;
    }
}
