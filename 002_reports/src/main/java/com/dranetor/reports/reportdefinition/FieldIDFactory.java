/*
 * Static-only factory: the private constructor blocks instances, and createParameterID wraps a
 * name in a new ParameterID.
 */
package com.dranetor.reports.reportdefinition;

/**
 * Makes field references.
 */
public final class FieldIDFactory
{
    private FieldIDFactory()
    {
    }

    public static ParameterID createParameterID(String name)
    {
        return new ParameterID(name);
    }
}
