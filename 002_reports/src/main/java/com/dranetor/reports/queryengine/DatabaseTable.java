package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collection.ItemCollection;

import java.util.Iterator;

/**
 * A table stored in a report, remembering the name it had in the database when the report was
 * made (the original name) and the catalog it was found in.
 */
public class DatabaseTable extends QueryTable
{
    /** What changed in a table since the report was saved: bit masks, 0 when nothing did. */
    public static class TableChange
    {
        /** 1: a field was added, 2: a field is missing, 4: a field changed type */
        public int fieldChanges;
        /** 1: a link uses a field that is missing */
        public int linkChanges;
    }

    private final String originalName;
    private final TableCatalog catalog;
    private boolean fieldsGiven;

    DatabaseTable(DataConnection connection, String name, String qualifiedName, String alias, TableType type, String originalName, TableCatalog catalog)
    {
        super(connection, name, qualifiedName, alias, type);
        this.originalName = originalName;
        this.catalog = catalog;
    }

    /**
     * A table being made on a connection of the session (one the connection does not have yet): its
     * name, alias, type and fields are set afterwards.
     */
    public DatabaseTable(QueryJoinSpec session, DataConnection connection)
    {
        this(connection, "", null, null, TableType.TABLE, "", null);
    }

    public void setDescription(String description)
    {
        super.setDescription(description);
    }

    /** Whether the fields of the table are given by its maker rather than read from the database. */
    public void setFieldsGiven(boolean fieldsGiven)
    {
        this.fieldsGiven = fieldsGiven;
    }

    /** Whether the table has fields given by its maker, so that it need not be read from the database. */
    public boolean hasGivenFields() throws QueryEngineException
    {
        return this.fieldsGiven && !this.getFields().isEmpty();
    }

    /** Adds a column of the table, of the value type and length of the options (the description is not kept). */
    public void addField(String name, String description, QueryOptions options)
    {
        this.addField(new TableField(this, name, FieldKind.COLUMN, options.valueType, options.length, null));
    }

    public String getTableName()
    {
        return this.getName();
    }

    public String getOriginalName()
    {
        return this.originalName;
    }

    /** The catalog the table was found in; a database table without one is looked up in its database now. */
    public TableCatalog getCatalog() throws QueryEngineException
    {
        return this.catalog != null || this.getTableType() != TableType.TABLE ? this.catalog : this.getConnection().readCatalog(this.getTableName());
    }

    /** The table as the catalog knows it now (itself when it has no catalog entry). */
    public DatabaseTable getTableDefinition() throws QueryEngineException
    {
        if (this.catalog != null)
        {
            DatabaseTable current = this.catalog.findTable(this.getTableName());
            if (current != null)
            {
                return current;
            }
        }
        return this;
    }

    /** Compares the table with its catalog entry, and the links (DataLink) with its fields. */
    public TableChange compareTo(ItemCollection links) throws QueryEngineException
    {
        TableChange change = new TableChange();
        DatabaseTable current = this.getTableDefinition();
        if (current != this)
        {
            for (Iterator i = this.getFields().iterator(); i.hasNext();)
            {
                RecordField field = (RecordField) i.next();
                RecordField now = current.findField(field.getName());
                if (now == null)
                {
                    change.fieldChanges |= 2;
                }
                else if (now.getValueType() != field.getValueType())
                {
                    change.fieldChanges |= 4;
                }
            }
            for (Iterator i = current.getFields().iterator(); i.hasNext();)
            {
                if (this.findField(((RecordField) i.next()).getName()) == null)
                {
                    change.fieldChanges |= 1;
                }
            }
        }
        for (Iterator i = links.iterator(); i.hasNext();)
        {
            DataLink link = (DataLink) i.next();
            RecordField[] ends = { link.getSourceField(), link.getTargetField() };
            for (int e = 0; e < ends.length; e++)
            {
                if (ends[e] != null && ends[e].getTable() == this && current.findField(ends[e].getName()) == null)
                {
                    change.linkChanges |= 1;
                }
            }
        }
        return change;
    }
}
