package com.dranetor.reports.queryengine.collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Objects found by name (case-insensitive), kept in the order they were added. */
public class FieldCollection implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private final List items = new ArrayList();
    private final Map byName = new HashMap();

    public void add(String name, Object item)
    {
        this.items.add(item);
        this.byName.put(name.toLowerCase(), item);
    }

    /** The object of that name, or null. */
    public Object findByName(String name)
    {
        return name == null ? null : this.byName.get(name.toLowerCase());
    }

    public Iterator iterator()
    {
        return this.items.iterator();
    }

    public int size()
    {
        return this.items.size();
    }
}
