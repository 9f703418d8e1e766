package com.dranetor.reports.reportdefinition.datainterface.mapping;

import java.util.HashMap;
import java.util.Map;

/** Stored field names mapped to the names the database now gives them. */
public class AliasMap
{
    private final Map names = new HashMap();

    /** Maps a stored name to a new one (or AliasStatus.NEW). */
    public void put(AliasName storedName, AliasName newName)
    {
        names.put(storedName, newName);
    }

    /** The name a stored name maps to; null when the map has none. */
    public AliasName map(AliasName storedName)
    {
        return (AliasName) names.get(storedName);
    }
}
