/*
 * Collects the parts of one query in lists that the caller fills through the getters, then turns
 * them into SQL or a result. allFields merges the field lists and the rowset columns, without
 * duplicates, into one read order. The SELECT list, the column names, the main connection and
 * getRowSet's columns all follow that order. toSql builds the FROM clause by growing a set of
 * joined tables, starting from the first field's table and following the links. The quote
 * character used by the name helpers is state that each toSql call sets.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collection.ItemCollection;
import com.dranetor.reports.common.collections.ItemList;
import com.dranetor.reports.queryengine.collections.ItemListImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One query of a session: the fields it reads, the links joining their tables, the sort and
 * filter fields, record selections and parameter values. It is run as SQL on the connection of the
 * first field's table.
 */
public class QueryBuilder
{
    private final QueryJoinSpec session;
    private final ItemList fields = new ItemListImpl();
    private final ItemList outputFields = new ItemListImpl();
    private final ItemList requiredFields = new ItemListImpl();
    private final ItemList filterFields = new ItemListImpl();
    private final ItemList sortFields = new ItemListImpl();
    /**
     * DataLink objects that toSql uses to order the joins; any link that never touches a joined
     * table is dropped.
     */
    private final ItemList links = new ItemListImpl();
    private final ItemList columns = new ItemListImpl();
    private final ItemCollection parameterItems = new ItemCollection();
    /**
     * RecordSelection objects whose conditions toSql ANDs into the WHERE clause, in the order they
     * were added.
     */
    private final List selections = new ArrayList();
    private final QueryInfo queryInfo = new QueryInfo();
    private final QueryParameters queryParameters = new QueryParameters();
    /**
     * Every toSql call sets this and quote reads it, so table, column and quote use the quote of
     * the latest toSql.
     */
    private String identifierQuote = "\"";

    QueryBuilder(QueryJoinSpec session)
    {
        this.session = session;
    }

    /**
     * Each list getter returns the builder's own list, so any item the caller adds becomes part of
     * the query.
     */
    public ItemList getFields() throws QueryEngineException
    {
        return this.fields;
    }

    public ItemList getOutputFields() throws QueryEngineException
    {
        return this.outputFields;
    }

    public ItemList getRequiredFields() throws QueryEngineException
    {
        return this.requiredFields;
    }

    public ItemList getFilterFields() throws QueryEngineException
    {
        return this.filterFields;
    }

    public ItemList getSortFields() throws QueryEngineException
    {
        return this.sortFields;
    }

    public ItemList getLinks() throws QueryEngineException
    {
        return this.links;
    }

    /** The rowset columns (RowsetColumn) a browsing query reads. */
    public ItemList getColumns()
    {
        return this.columns;
    }

    public ItemCollection getParameterItems()
    {
        return this.parameterItems;
    }

    public void addSelection(RecordSelection selection) throws QueryEngineException
    {
        this.selections.add(selection);
    }

    public QueryInfo getQueryInfo() throws QueryEngineException
    {
        return this.queryInfo;
    }

    public QueryParameters getQueryParameters() throws QueryEngineException
    {
        return this.queryParameters;
    }

    /** The rowset of a browsing query; run it with execute. */
    public Rowset buildRowset() throws QueryEngineException
    {
        return new Rowset(this);
    }

    /** The executed result of the report's query. */
    public RowSet getRowSet() throws QueryEngineException
    {
        // The columns are cleared first, so allFields yields only the fields, output fields and
        // required fields. The rowset then gets one column per such field, named after it.
        this.columns.clear();
        for (Iterator i = this.allFields().iterator(); i.hasNext();)
        {
            FieldReference f = (FieldReference) i.next();
            this.columns.add(new RowsetColumn(f, f.getName()));
        }
        RowSet rows = new RowSet(this);
        rows.execute();
        // This is set only after execute returns; if execute throws, executed stays false.
        this.queryInfo.executed = true;
        return rows;
    }

    /** The names of the columns the query reads; qualified gives "table.column". */
    public String[] getColumnNames(boolean qualified) throws QueryEngineException
    {
        List all = this.allFields();
        String[] names = new String[all.size()];
        for (int i = 0; i < names.length; i++)
        {
            FieldReference f = (FieldReference) all.get(i);
            // A field that is not a RecordField keeps its plain name even when qualified names are
            // asked for.
            names[i] = qualified && f instanceof RecordField ? ((RecordField) f).getFullName() : f.getName();
        }
        return names;
    }

    /** The fields read: the query's fields and output fields, or else the columns' fields. */
    private List allFields()
    {
        // The order is fields, output fields, required fields, then the columns' fields. contains
        // uses equals, so the first occurrence wins. Example: fields [A, B] and output fields [B,
        // C] give [A, B, C].
        List all = new ArrayList();
        addNew(all, this.fields);
        addNew(all, this.outputFields);
        addNew(all, this.requiredFields);
        for (int i = 0; i < this.columns.size(); i++)
        {
            FieldReference f = ((RowsetColumn) this.columns.get(i)).getFieldRef();
            if (!all.contains(f))
            {
                all.add(f);
            }
        }
        return all;
    }

    private static void addNew(List to, List from)
    {
        for (int i = 0; i < from.size(); i++)
        {
            if (!to.contains(from.get(i)))
            {
                to.add(from.get(i));
            }
        }
    }

    /** The connection of the first read field's table. */
    DataConnection getMainConnection()
    {
        // Scans in allFields order, skipping fields that are not RecordFields and fields without a
        // table; returns null when no field has one.
        List all = this.allFields();
        for (int i = 0; i < all.size(); i++)
        {
            if (all.get(i) instanceof RecordField && ((RecordField) all.get(i)).getTable() != null)
            {
                return ((RecordField) all.get(i)).getTable().getConnection();
            }
        }
        return null;
    }

    /**
     * SELECT [DISTINCT] the read fields FROM the first table, joined to the others along the
     * links (tables without a link are cross joined), WHERE the selections, ORDER BY the sort fields.
     */
    String toSql()
    {
        return toSql("\"");
    }

    /** The SQL with its names quoted by the database's identifier quote (JDBC's; blank: not quoted). */
    String toSql(String identifierQuote)
    {
        // trim turns a blank quote into the empty string. quote then leaves names as they are,
        // since replacing the empty string with itself changes nothing.
        this.identifierQuote = identifierQuote.trim();
        // Every read field must be a RecordField with a table, since each is cast. There must be
        // at least one field, because tables.get(0) needs a first table.
        List all = this.allFields();
        StringBuilder sql = new StringBuilder("SELECT ");
        if (this.queryInfo.distinct)
        {
            sql.append("DISTINCT ");
        }
        // Tables are kept in first-seen order, and the first field's table opens the FROM clause.
        List tables = new ArrayList();
        for (int i = 0; i < all.size(); i++)
        {
            RecordField f = (RecordField) all.get(i);
            sql.append(i > 0 ? ", " : "").append(column(f)).append(" AS ").append(quote(f.getName()));
            if (!tables.contains(f.getTable()))
            {
                tables.add(f.getTable());
            }
        }
        List joined = new ArrayList();
        joined.add(tables.get(0));
        sql.append(" FROM ").append(table((QueryTable) tables.get(0)));
        // Pending links are retried pass after pass, and a link is joined once one of its tables
        // is in, so the order of the links does not matter. The loop ends on a pass that removes
        // nothing.
        List pending = new ArrayList(this.links);
        boolean progress = true;
        while (progress)
        {
            progress = false;
            for (Iterator i = pending.iterator(); i.hasNext();)
            {
                DataLink link = (DataLink) i.next();
                QueryTable from = link.getFromTable();
                QueryTable to = link.getToTable();
                // add is the link's table that is not yet joined; it is null when both tables or
                // neither are joined.
                QueryTable add = joined.contains(from) && !joined.contains(to) ? to : (joined.contains(to) && !joined.contains(from) ? from : null);
                // A link between two unjoined tables waits for a later pass. A link whose tables
                // are both joined is dropped, because its condition was already ANDed when the
                // second of its tables was joined.
                if (add == null && !(joined.contains(from) && joined.contains(to)))
                {
                    continue;
                }
                i.remove();
                progress = true;
                if (add == null)
                {
                    continue;
                }
                String join = link.getJoinType() == JoinType.UNKNOWN ? "INNER JOIN" : link.getJoinType().getSql();
                // The SQL names the joined side first, so when the new table is the link's from
                // table the outer side is mirrored. Example: a join starting LEFT OUTER becomes
                // RIGHT OUTER.
                if (add == from && join.startsWith("LEFT"))
                {
                    join = "RIGHT" + join.substring(4);
                }
                else if (add == from && join.startsWith("RIGHT"))
                {
                    join = "LEFT" + join.substring(5);
                }
                String operator = link.getLinkOperator() == LinkType.NONE ? "=" : link.getLinkOperator().getOperator();
                sql.append(' ').append(join).append(' ').append(table(add)).append(" ON ")
                    .append(column(link.getSourceField())).append(' ').append(operator).append(' ').append(column(link.getTargetField()));
                // Other pending links between the new table and tables already joined become extra
                // ON conditions. Example: with A and B joined, links A–C and B–C give JOIN C ON
                // the A–C condition AND the B–C condition; B–C is dropped later because both its
                // ends are joined.
                for (Iterator j = pending.iterator(); j.hasNext();)
                {
                    DataLink other = (DataLink) j.next();
                    if (other != link && (add.equals(other.getFromTable()) && joined.contains(other.getToTable())
                        || add.equals(other.getToTable()) && joined.contains(other.getFromTable())))
                    {
                        sql.append(" AND ").append(column(other.getSourceField())).append(' ')
                            .append(other.getLinkOperator() == LinkType.NONE ? "=" : other.getLinkOperator().getOperator())
                            .append(' ').append(column(other.getTargetField()));
                    }
                }
                joined.add(add);
            }
        }
        // Tables that no link reached are listed after the joins, separated by commas, which gives
        // a cross join.
        for (int i = 0; i < tables.size(); i++)
        {
            if (!joined.contains(tables.get(i)))
            {
                sql.append(", ").append(table((QueryTable) tables.get(i)));
            }
        }
        for (int i = 0; i < this.selections.size(); i++)
        {
            // Example: conditions x and y give WHERE (x) AND (y). The parentheses keep an OR
            // inside one condition from binding across conditions.
            sql.append(i == 0 ? " WHERE (" : " AND (").append(((RecordSelection) this.selections.get(i)).getCondition()).append(')');
        }
        for (int i = 0; i < this.sortFields.size(); i++)
        {
            // Sort fields must be RecordFields. No direction is written, so SQL's default
            // ascending order applies.
            sql.append(i == 0 ? " ORDER BY " : ", ").append(column((RecordField) this.sortFields.get(i)));
        }
        return sql.toString();
    }

    private String table(QueryTable t)
    {
        // A command table with text becomes a derived table. Otherwise the qualified name is
        // written as given, unquoted, and only the alias is quoted.
        if (t.getTableType() == TableType.COMMAND && t.getCommandText().length() > 0)
        {
            return "(" + t.getCommandText() + ") " + quote(t.getAlias());
        }
        return t.getQualifiedName() + " " + quote(t.getAlias());
    }

    private String column(RecordField f)
    {
        return quote(f.getTable().getAlias()) + "." + quote(f.getName());
    }

    private String quote(String name)
    {
        // Doubles any quote character inside the name. Example: with a double quote as the quote
        // character, the name a"b becomes "a""b".
        return this.identifierQuote + name.replace(this.identifierQuote, this.identifierQuote + this.identifierQuote) + this.identifierQuote;
    }
}
