/*
 * Wraps a JDBC result set for a query and turns each row into typed field values. execute opens
 * the result set, either one pushed through the query's main connection or one got by running the
 * query's SQL. hasNext then moves the cursor and writes a value into every column through read,
 * and release closes the statement and marks the end. getResultSet hands the same cursor to
 * RowSet, so the rows it writes are those hasNext has not read yet.
 */
package com.dranetor.reports.queryengine;

import com.dranetor.reports.common.collections.ItemList;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.queryengine.collections.ItemListImpl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The rows a query reads, one at a time. hasNext moves to the next row and fills the columns with
 * its values. Before the first move the rowset is at its beginning (bof); after the last row, at
 * its end (eof).
 */
public class Rowset
{
    private final QueryBuilder query;
    private final ItemList columns = new ItemListImpl();
    private ResultSet resultSet;
    private Statement statement;
    private boolean bof = true;
    private boolean eof = false;

    Rowset(QueryBuilder query)
    {
        this.query = query;
        // The columns are copied when the rowset is made, so columns the query gets later are not
        // filled.
        this.columns.addAll(query.getColumns());
    }

    public ItemList getColumns() throws QueryEngineException
    {
        return this.columns;
    }

    /** Runs the query: reads a pushed result set, or runs the query's SQL on the first table's connection. */
    public void execute() throws QueryEngineException
    {
        DataConnection connection = this.query.getMainConnection();
        if (connection == null)
        {
            throw new QueryEngineException(QueryEngineResources.getFactory(), "QueryHasNoTable");
        }
        // With a pushed result set no statement is made, which is why release has nothing of its
        // own to close.
        JavaResultSetSource pushed = connection.getPushedResultSet();
        if (pushed != null)
        {
            this.resultSet = pushed.getResultSet();
            return;
        }
        try
        {
            // The statement is kept so that release can close it; the quote string from the
            // driver's metadata lets toSql quote identifiers the way this database expects.
            this.statement = connection.getJdbcConnection().createStatement();
            this.resultSet = this.statement.executeQuery(this.query.toSql(connection.getJdbcConnection().getMetaData().getIdentifierQuoteString()));
        }
        catch (SQLException e)
        {
            throw new QueryEngineException(e);
        }
    }

    public boolean hasNext() throws QueryEngineException
    {
        // Before execute, after release or once the end was reached, the cursor is not touched
        // again and false comes back.
        if (this.resultSet == null || this.eof)
        {
            return false;
        }
        try
        {
            // bof clears on the first call even when there are no rows, so an empty result set
            // ends with bof false and eof true.
            this.bof = false;
            if (!this.resultSet.next())
            {
                this.eof = true;
                return false;
            }
            // Each column is read by its field's name, not by its position in the result set.
            for (int i = 0; i < this.columns.size(); i++)
            {
                RowsetColumn column = (RowsetColumn) this.columns.get(i);
                column.setValue(read(this.resultSet, column.getFieldRef()));
            }
            return true;
        }
        catch (SQLException e)
        {
            throw new QueryEngineException(e);
        }
    }

    public boolean isBof() throws QueryEngineException
    {
        return this.bof;
    }

    public boolean isEof() throws QueryEngineException
    {
        return this.eof;
    }

    /** Closes the result set and its statement; a pushed result set is left open for its owner. */
    public void release() throws QueryEngineException
    {
        try
        {
            if (this.statement != null)
            {
                this.statement.close();
            }
        }
        catch (SQLException e)
        {
            throw new QueryEngineException(e);
        }
        finally
        {
            this.statement = null;
            this.resultSet = null;
            // eof is set even when closing fails, so hasNext returns false from then on.
            this.eof = true;
        }
    }

    ResultSet getResultSet()
    {
        return this.resultSet;
    }

    /** The value of the field's column in the current row, as the field's value type; null for SQL NULL. */
    static FieldValue read(ResultSet rs, FieldReference field) throws SQLException
    {
        String column = field.getName();
        // A field without a value type is read as a string.
        ValueType type = field.getValueType() == null ? ValueType.STRING : field.getValueType().normalize();
        FieldValue value;
        // CURRENCY is tested before isNumeric, so it gets a CurrencyValue even if isNumeric also
        // accepts it.
        if (type == ValueType.CURRENCY)
        {
            value = CurrencyValue.fromDouble(rs.getDouble(column));
        }
        else if (type.isNumeric())
        {
            value = NumberValue.fromDouble(rs.getDouble(column));
        }
        else if (type == ValueType.BOOLEAN)
        {
            value = BooleanValue.fromBoolean(rs.getBoolean(column));
        }
        else if (type == ValueType.DATE)
        {
            java.sql.Date d = rs.getDate(column);
            value = d == null ? null : DateValue.fromYMD(d.toLocalDate().getYear(), d.toLocalDate().getMonthValue(), d.toLocalDate().getDayOfMonth());
        }
        else if (type == ValueType.TIME)
        {
            java.sql.Time t = rs.getTime(column);
            value = t == null ? null : TimeValue.fromHMS(t.toLocalTime().getHour(), t.toLocalTime().getMinute(), t.toLocalTime().getSecond());
        }
        else if (type == ValueType.DATE_TIME)
        {
            java.sql.Timestamp ts = rs.getTimestamp(column);
            // The timestamp's nanoseconds are kept in the time value through fromHMSN.
            value = ts == null ? null : DateTimeValue.fromDateAndTimeValues(
                DateValue.fromYMD(ts.toLocalDateTime().getYear(), ts.toLocalDateTime().getMonthValue(), ts.toLocalDateTime().getDayOfMonth()),
                TimeValue.fromHMSN(ts.toLocalDateTime().getHour(), ts.toLocalDateTime().getMinute(), ts.toLocalDateTime().getSecond(), ts.getNanos()));
        }
        else
        {
            String s = rs.getString(column);
            value = s == null ? null : StringValue.fromString(s);
        }
        // getDouble and getBoolean give 0 or false for SQL NULL, and wasNull turns that into null:
        // a NULL amount reads as 0.0, then comes back as null rather than as a zero number.
        return rs.wasNull() ? null : value;
    }
}
