/*
 * Pairs the rows a query gave with the data interface it ran against; both are fixed at
 * construction, so a holder of the result can reach the interface.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.queryengine.RowSet;

/** The rows a query of the data interface gave. */
public class QueryResult
{
    private final DataInterface dataInterface;
    private final RowSet rowSet;

    public QueryResult(DataInterface dataInterface, RowSet rowSet)
    {
        this.dataInterface = dataInterface;
        this.rowSet = rowSet;
    }

    public DataInterface getDataInterface()
    {
        return dataInterface;
    }

    public RowSet getRowSet()
    {
        return rowSet;
    }
}
