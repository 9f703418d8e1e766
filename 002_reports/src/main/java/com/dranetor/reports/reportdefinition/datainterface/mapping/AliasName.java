package com.dranetor.reports.reportdefinition.datainterface.mapping;

/** A field name as a mapping knows it; equal when the names are. */
public class AliasName
{
    private final String name;

    public AliasName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public boolean equals(Object other)
    {
        return other instanceof AliasName && name.equals(((AliasName) other).name);
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    public String toString()
    {
        return name;
    }
}
