package com.dranetor.reports.totaller;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.StreamAdapter;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.totaller.crosstab.CrosstabCellBase;

/** Creates the cursors of a cross-tab's totals grid and reads and writes their cell values. */
public interface CrossTabCursorCreator
{
    CrossTabCursor createCursor(CrossTabBase controller, int rowCount, int columnCount, StreamAdapter input) throws ReportException;

    GridCell readCellValue(StreamAdapter input, HeaderNode column, int row) throws ReportException;

    void writeCellValue(StreamAdapter output, CrosstabCellBase cell) throws TotallerException;

    /** Called once a cursor was created and filled. */
    void afterCreate(CrossTabCursor crossTabCursor);
}
