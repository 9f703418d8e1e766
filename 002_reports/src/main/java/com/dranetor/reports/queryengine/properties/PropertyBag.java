package com.dranetor.reports.queryengine.properties;

import java.util.HashMap;

/** The named properties of a connection (server, user, a pushed data set...); values may be any object. */
public class PropertyBag extends HashMap
{
    private static final long serialVersionUID = 1L;

    /** The value of the property, or null. */
    public Object get(String name)
    {
        return super.get(name);
    }

    public Object getProperty(String name)
    {
        return super.get(name);
    }

    public void setProperty(String name, Object value)
    {
        super.put(name, value);
    }
}
