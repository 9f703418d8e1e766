package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collections.FieldSet;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.queryengine.collections.ParameterList;

/**
 * A table of a connection as a query reads it: a database table, view, stored procedure or SQL
 * command. The alias names it in the report and must be unique there; the qualified name names
 * it in the database. Like a field it is a query object with an id and a name (an SQL expression's
 * query stands for the expression's field).
 */
public class QueryTable extends FieldReference implements Cloneable
{
    private static final long serialVersionUID = 1L;

    /**
     * What a resync found changed, as bit masks (0: nothing): 1 added, 2 missing, 4 type or
     * length changed, 0x10 moved.
     */
    public static class TableChanges
    {
        public int tableChanges;
        public int fieldChanges;
        public int parameterChanges;
        public int propertyChanges;
    }

    private final DataConnection connection;
    private String name;
    private String alias;
    private String qualifiedName;
    private String commandText = "";
    private String description = "";
    private TableType tableType;
    private FieldSet fields = new FieldSet();
    private FieldSet parameterFields = new FieldSet();
    private ParameterList parameterValues;

    QueryTable(DataConnection connection, String name, String qualifiedName, String alias, TableType tableType)
    {
        super(name, null, null);
        this.connection = connection;
        this.name = name;
        this.qualifiedName = qualifiedName == null ? name : qualifiedName;
        this.alias = alias == null || alias.length() == 0 ? name : alias;
        this.tableType = tableType;
    }

    public DataConnection getConnection()
    {
        return this.connection;
    }

    public String getName()
    {
        return this.name;
    }

    public String getAlias()
    {
        return this.alias;
    }

    public void setAlias(String alias) throws QueryEngineException
    {
        if (alias == null || alias.length() == 0)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "InvalidTableAlias");
        }
        this.alias = alias;
    }

    /** The alias with a number appended ("Orders_1", "Orders_2"...) that no other table of the connection uses. */
    public String suggestAlias(String alias)
    {
        for (int i = 1;; i++)
        {
            String candidate = alias + "_" + i;
            if (this.connection == null || this.connection.findTableByAlias(candidate) == null)
            {
                return candidate;
            }
        }
    }

    public String getQualifiedName()
    {
        return this.qualifiedName;
    }

    /** The description the table was made with (empty when it has none). */
    public String getDescription()
    {
        return this.description;
    }

    void setDescription(String description)
    {
        this.description = description == null ? "" : description;
    }

    public String getCommandText()
    {
        return this.commandText;
    }

    /** A table with command text is read through that SQL command. */
    public void setCommandText(String commandText)
    {
        this.commandText = commandText == null ? "" : commandText;
        if (this.commandText.length() > 0)
        {
            this.tableType = TableType.COMMAND;
        }
    }

    public TableType getTableType()
    {
        return this.tableType;
    }

    /** Sets the name of a table being made (its name in the database). */
    public void setName(String name)
    {
        super.setName(name);
        this.name = name;
    }

    public void setQualifiedName(String qualifiedName)
    {
        this.qualifiedName = qualifiedName == null ? this.name : qualifiedName;
    }

    public void setTableType(TableType tableType)
    {
        this.tableType = tableType;
    }

    public FieldSet getFields() throws QueryEngineException
    {
        return this.fields;
    }

    /** The parameters of a command or stored procedure. */
    public FieldSet getParameterFields() throws QueryEngineException
    {
        return this.parameterFields;
    }

    public void setParameterValues(ParameterList values)
    {
        this.parameterValues = values;
    }

    ParameterList getParameterValues()
    {
        return this.parameterValues;
    }

    public RecordField findField(String name) throws QueryEngineException
    {
        return (RecordField) this.fields.findByName(name);
    }

    public boolean containsField(RecordField field) throws QueryEngineException
    {
        return this.fields.contains(field);
    }

    /** The table's schema: COLUMNS when its fields are known. */
    public TableSchema getSchema(String catalogName) throws QueryEngineException
    {
        return new TableSchema(this.fields.isEmpty() ? PageFooterSection.EMPTY : PageFooterSection.COLUMNS);
    }

    /** A copy with its own field lists. */
    public Object clone() throws CloneNotSupportedException
    {
        QueryTable copy = (QueryTable) super.clone();
        copy.fields = new FieldSet();
        copy.fields.addAll(this.fields);
        copy.parameterFields = new FieldSet();
        copy.parameterFields.addAll(this.parameterFields);
        return copy;
    }

    /**
     * Adds a parameter of a command table. Its value is taken from the source table's field of that
     * name; value is the parameter's default. force replaces a parameter of the same name.
     */
    public void addParameter(String sourceName, String targetName, FieldKind kind, QueryOptions options,
        boolean noWhereFormulaUpdate, boolean force, boolean swap, FieldValue value) throws QueryEngineException
    {
        Object old = this.parameterFields.findByName(targetName);
        if (old != null)
        {
            if (!force)
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "ParameterExists");
            }
            this.parameterFields.remove(old);
        }
        this.parameterFields.add(new TableField(this instanceof DatabaseTable ? (DatabaseTable) this : null,
            targetName, kind, options.valueType, options.length, value));
    }

    /**
     * Takes the parameter fields the database now gives (null: none) and tells what changed
     * against the table's own; null when the table has no parameters to compare.
     */
    public TableChanges resync(FieldSet currentParameters) throws QueryEngineException
    {
        if (currentParameters == null)
        {
            return null;
        }
        TableChanges changes = new TableChanges();
        for (int i = 0; i < currentParameters.size(); i++)
        {
            RecordField now = (RecordField) currentParameters.get(i);
            RecordField before = (RecordField) this.parameterFields.findByName(now.getName());
            if (before == null)
            {
                changes.parameterChanges |= 1;
            }
            else if (before.getValueType() != now.getValueType() || before.getLength() != now.getLength())
            {
                changes.parameterChanges |= 4;
            }
            else if (this.parameterFields.indexOf(before) != i)
            {
                changes.parameterChanges |= 0x10;
            }
        }
        for (int i = 0; i < this.parameterFields.size(); i++)
        {
            if (currentParameters.findByName(((RecordField) this.parameterFields.get(i)).getName()) == null)
            {
                changes.parameterChanges |= 2;
            }
        }
        this.parameterFields = new FieldSet();
        this.parameterFields.addAll(currentParameters);
        return changes;
    }

    void addField(RecordField field)
    {
        (field.getKind() == FieldKind.COMMAND_PARAMETER ? this.parameterFields : this.fields).add(field);
    }

    public String toString()
    {
        return this.alias;
    }
}
