package com.dranetor.reports.queryengine;

import java.util.ArrayList;
import java.util.List;

/** The tables a connection's database offers. */
public class TableCatalog implements java.io.Serializable
{
    private static final long serialVersionUID = 1L;

    private final List tables = new ArrayList();

    void addTable(DatabaseTable table)
    {
        this.tables.add(table);
    }

    /** The table of that name (case-insensitive), or null. */
    public DatabaseTable findTable(String name) throws QueryEngineException
    {
        for (int i = 0; i < this.tables.size(); i++)
        {
            DatabaseTable t = (DatabaseTable) this.tables.get(i);
            if (t.getTableName().equalsIgnoreCase(name))
            {
                return t;
            }
        }
        return null;
    }
}
