package com.dranetor.reports.queryengine.binding;

/** The parameter values a command table is bound to when it is added to a report. */
public interface ParameterBindings
{
    int size();
}
