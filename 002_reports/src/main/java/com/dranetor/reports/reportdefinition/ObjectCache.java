package com.dranetor.reports.reportdefinition;

/**
 * Keeps the object an insert command took out on undo, so that redo puts the same instance back.
 */
public class ObjectCache
{
    /** The name of the command the cache belongs to. */
    private final String name;
    private ReportObject object;

    private ObjectCache(String name)
    {
        this.name = name;
    }

    public static ObjectCache create(String name)
    {
        return new ObjectCache(name);
    }

    public String getName()
    {
        return name;
    }

    public boolean isCached()
    {
        return object != null;
    }

    public void store(ReportObject object)
    {
        this.object = object;
    }

    /** The stored object, for the given section (the caller inserts it there). */
    public ReportObject restore(ReportSection section)
    {
        return object;
    }

    public void clear()
    {
        object = null;
    }
}
