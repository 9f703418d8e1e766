package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.collections.FieldCollection;
import com.dranetor.reports.queryengine.collections.ParameterList;
import com.dranetor.reports.queryengine.collections.TableList;
import com.dranetor.reports.queryengine.properties.PropertyBag;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A connection to one database through a driver (named by its library, e.g. "crdb_jdbc.dll").
 * Its properties say where the data is: "Connection URL", "User ID" and "Password" for a JDBC
 * database, "Java ResultSet" for a result set the application pushes.
 */
public class DataConnection implements java.io.Serializable, LogonConnection
{
    private static final long serialVersionUID = 1L;

    private final QueryJoinSpec session;
    private String name = "";
    private String dllName = "";
    private String databaseName = "";
    private final PropertyBag properties = new PropertyBag();
    private final TableList tables = new TableList();
    private final FieldCollection sqlQueries = new FieldCollection();
    private final FieldCollection parameterFields = new FieldCollection();
    private ParameterList parameters = new ParameterList();
    private transient Connection jdbc;

    DataConnection(QueryJoinSpec session)
    {
        this.session = session;
    }

    public QueryJoinSpec getSession()
    {
        return this.session;
    }

    public String getName() throws QueryEngineException
    {
        return this.name;
    }

    public void setName(String name) throws QueryEngineException
    {
        this.name = name;
    }

    public String getDllName() throws QueryEngineException
    {
        return this.dllName;
    }

    public void setDllName(String dllName) throws QueryEngineException
    {
        this.dllName = dllName;
    }

    public void setDatabaseName(String databaseName) throws QueryEngineException
    {
        this.databaseName = databaseName;
    }

    public PropertyBag getProperties() throws QueryEngineException
    {
        return this.properties;
    }

    public TableList getTableList() throws QueryEngineException
    {
        return this.tables;
    }

    /** The SQL expressions made on this connection, by SQL text. */
    public FieldCollection getSqlQueries() throws QueryEngineException
    {
        return this.sqlQueries;
    }

    /** The parameters the connection's commands and stored procedures take. */
    public FieldCollection getParameterFields() throws QueryEngineException
    {
        return this.parameterFields;
    }

    /** The connection's own parameters: named values its driver takes besides the logon. */
    public ParameterList getParameters() throws QueryEngineException
    {
        return this.parameters;
    }

    public void setParameters(ParameterList parameters) throws QueryEngineException
    {
        this.parameters = parameters;
    }

    /** Adds a table of the database, or an SQL command (mode COMMAND) named tableName, to the connection. */
    public DatabaseTable createTable(String tableName, String description, String qualifiedName, String alias, TableMode mode, boolean checkExists) throws QueryEngineException
    {
        return createTable(tableName, description, qualifiedName, alias, mode == TableMode.COMMAND ? TableType.COMMAND : TableType.TABLE, checkExists);
    }

    /** Adds a table of the given type (COMMAND: an SQL command) named tableName to the connection. */
    public DatabaseTable createTable(String tableName, String description, String qualifiedName, String alias, TableType type, boolean checkExists) throws QueryEngineException
    {
        if (checkExists && this.findTableByAlias(alias) != null)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "TableAliasInUse");
        }
        DatabaseTable table = new DatabaseTable(this, tableName, qualifiedName, alias, type, tableName, null);
        table.setDescription(description);
        this.tables.add(table);
        return table;
    }

    /** An SQL expression, kept by its text so that the same expression is made once. */
    public SqlQuery createSqlQuery(String sql, String name, QueryOptions options) throws QueryEngineException
    {
        SqlQuery query = (SqlQuery) this.sqlQueries.findByName(sql);
        if (query == null)
        {
            query = new SqlQuery(this, sql, name, options);
            this.sqlQueries.add(sql, query);
        }
        return query;
    }

    QueryTable findTableByAlias(String alias)
    {
        for (int i = 0; i < this.tables.size(); i++)
        {
            QueryTable t = (QueryTable) this.tables.get(i);
            if (t.getAlias().equalsIgnoreCase(alias))
            {
                return t;
            }
        }
        return null;
    }

    /** The JDBC connection to the database, opened on first use from the connection's properties. */
    Connection getJdbcConnection() throws QueryEngineException
    {
        if (this.jdbc == null)
        {
            Object url = this.properties.get("Connection URL");
            if (url == null)
            {
                throw new QueryEngineException(QueryEngineResources.getFactory(), "NoConnectionUrl");
            }
            try
            {
                this.jdbc = DriverManager.getConnection(url.toString(), (String) this.properties.get("User ID"), (String) this.properties.get("Password"));
            }
            catch (SQLException e)
            {
                throw new QueryEngineException(e);
            }
        }
        return this.jdbc;
    }

    /** The result set the application pushed through the "Java ResultSet" property, or null. */
    JavaResultSetSource getPushedResultSet()
    {
        Object source = this.properties.get("Java ResultSet");
        return source instanceof JavaResultSetSource ? (JavaResultSetSource) source : null;
    }

    boolean sameServer(DataConnection other)
    {
        return isSameConnection(other, true);
    }

    /** Whether the connections reach the same data, in a matching mode of LogonConnection (MATCH_LOGON_INFO: the user too). */
    public boolean isSameConnection(DataConnection other, int connectionMode) throws QueryEngineException
    {
        return isSameConnection(other, connectionMode == LogonConnection.MATCH_LOGON_INFO);
    }

    public boolean isSameConnection(DataConnection other, boolean withUser)
    {
        return other != null && this.dllName.equalsIgnoreCase(other.dllName) && this.databaseName.equalsIgnoreCase(other.databaseName)
            && String.valueOf(this.properties.get("Connection URL")).equals(String.valueOf(other.properties.get("Connection URL")))
            && (!withUser || String.valueOf(this.properties.get("User ID")).equals(String.valueOf(other.properties.get("User ID"))));
    }

    void copyLogon(DataConnection other)
    {
        this.properties.put("Password", other.properties.get("Password"));
    }

    public void close() throws QueryEngineException
    {
        if (this.jdbc != null)
        {
            try
            {
                this.jdbc.close();
            }
            catch (SQLException e)
            {
                throw new QueryEngineException(e);
            }
            finally
            {
                this.jdbc = null;
            }
        }
    }

    public String getDatabaseName()
    {
        return this.databaseName;
    }

    /** Whether the connection is open: a JDBC connection is made, or the application pushed a result set. */
    public boolean isConnected()
    {
        return this.jdbc != null || this.getPushedResultSet() != null;
    }

    /** Opens the connection (a pushed result set needs none). */
    public void connect() throws QueryEngineException
    {
        if (this.getPushedResultSet() == null)
        {
            this.getJdbcConnection();
        }
    }

    /**
     * Reads the columns of the connection's database tables from the database; with appendNewFields the
     * columns a table does not know yet are added to it as fields.
     */
    public void refreshFields(boolean appendNewFields) throws QueryEngineException
    {
        if (this.getPushedResultSet() != null)
        {
            return;
        }
        try
        {
            java.sql.DatabaseMetaData meta = this.getJdbcConnection().getMetaData();
            for (int i = 0; i < this.tables.size(); i++)
            {
                QueryTable table = (QueryTable) this.tables.get(i);
                if (!(table instanceof DatabaseTable) || table.getTableType() == TableType.COMMAND)
                {
                    continue;
                }
                java.sql.ResultSet columns = meta.getColumns(null, null, table.getName(), null);
                try
                {
                    while (columns.next())
                    {
                        String name = columns.getString("COLUMN_NAME");
                        if (appendNewFields && table.findField(name) == null)
                        {
                            table.addField(new TableField((DatabaseTable) table, name, FieldKind.COLUMN,
                                valueTypeOf(columns.getInt("DATA_TYPE")), columns.getInt("COLUMN_SIZE"), null));
                        }
                    }
                }
                finally
                {
                    columns.close();
                }
            }
        }
        catch (SQLException e)
        {
            throw new QueryEngineException(e);
        }
    }

    /**
     * The database's table of that name with the columns it has now, as a catalog (without that
     * table when the database has none of that name); null for a pushed result set.
     */
    TableCatalog readCatalog(String tableName) throws QueryEngineException
    {
        if (this.getPushedResultSet() != null)
        {
            return null;
        }
        TableCatalog catalog = new TableCatalog();
        try
        {
            java.sql.ResultSet columns = this.getJdbcConnection().getMetaData().getColumns(null, null, tableName, null);
            try
            {
                DatabaseTable table = null;
                while (columns.next())
                {
                    if (table == null)
                    {
                        table = new DatabaseTable(this, tableName, tableName, tableName, TableType.TABLE, tableName, catalog);
                        catalog.addTable(table);
                    }
                    table.addField(new TableField(table, columns.getString("COLUMN_NAME"), FieldKind.COLUMN,
                        valueTypeOf(columns.getInt("DATA_TYPE")), columns.getInt("COLUMN_SIZE"), null));
                }
            }
            finally
            {
                columns.close();
            }
        }
        catch (SQLException e)
        {
            throw new QueryEngineException(e);
        }
        return catalog;
    }

    /** The value type of a java.sql.Types code. */
    static ValueType valueTypeOf(int sqlType)
    {
        switch (sqlType)
        {
            case java.sql.Types.TINYINT:
                return ValueType.INT8S;
            case java.sql.Types.SMALLINT:
                return ValueType.INT16S;
            case java.sql.Types.INTEGER:
                return ValueType.INT32S;
            case java.sql.Types.BIGINT:
                return ValueType.INT64S;
            case java.sql.Types.BIT:
            case java.sql.Types.BOOLEAN:
                return ValueType.BOOLEAN;
            case java.sql.Types.DATE:
                return ValueType.DATE;
            case java.sql.Types.TIME:
                return ValueType.TIME;
            case java.sql.Types.TIMESTAMP:
                return ValueType.DATE_TIME;
            case java.sql.Types.CHAR:
            case java.sql.Types.VARCHAR:
            case java.sql.Types.NCHAR:
            case java.sql.Types.NVARCHAR:
                return ValueType.STRING;
            case java.sql.Types.LONGVARCHAR:
            case java.sql.Types.LONGNVARCHAR:
            case java.sql.Types.CLOB:
            case java.sql.Types.NCLOB:
                return ValueType.MEMO;
            case java.sql.Types.BINARY:
            case java.sql.Types.VARBINARY:
            case java.sql.Types.LONGVARBINARY:
            case java.sql.Types.BLOB:
                return ValueType.BLOB;
            default:
                return ValueType.NUMBER;
        }
    }
}
