package com.dranetor.reports.reportdefinition;

/**
 * The state of a report's parameter values during a run (the data engine's parameter value
 * provider is one).
 */
public abstract class ParameterStateSource
{
    /** Values must still be asked for before the report can run. */
    public abstract boolean isPromptRequired();

    /** The current values of a parameter of the report by name (none: an empty list). */
    public abstract java.util.List getParameterValues(String name) throws ParameterLookupException;
}
