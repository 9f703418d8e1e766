package com.dranetor.reports.totaller;

import com.dranetor.reports.dataengine.RecordCursor;
import com.dranetor.reports.totaller.layout.FieldList;

import java.util.ArrayList;

/** Collects a chart's totals from records: accumulate each record, then finish. */
public interface ChartValueGrid
{
    FieldList getFieldList();

    void accumulate(RecordCursor record) throws TotallerException;

    void finish() throws TotallerException;

    void close();

    /** The totalled rows (TotalRow). */
    ArrayList getList();

    /** The totals node of a row and column. */
    CrossTabRange getResult(int row, int column);

    /** The cross-tab layout the grid totals. */
    com.dranetor.reports.totaller.layout.CrossTabField getContext();
}
