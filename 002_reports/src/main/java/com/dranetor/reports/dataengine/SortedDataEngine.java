package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObjectBase;

/**
 * <p>
 * A value grid which writes its column and row header texts before the grid itself.
 * </p>
 */
public class SortedDataEngine extends ValueGrid
{
    SortedDataEngine(ReportObjectBase reportObject)
    {
        super(reportObject);
    }

    /**
     * Serializes the header information to a stream.
     * @param mr binary output stream
     * @param bldr the report document passed on to the parent class
     */
    public void save(ObjectWriter mr, ReportDocument bldr)
            throws ReportException
    {
        // The header record holds the column header count and that many texts, then the row header
        // count and its texts. Each count must match the texts that follow it so a reader can loop
        // over them.
        mr.startRecord(102, 1793, 4);

        int n = getSectionCount();
        mr.writeInt(n);

        for (int i = 0; i < n; i++) {
            mr.write(getColumnHeaderText(i));
        }

        n = getSortCount();
        mr.writeInt(n);

        for (int i = 0; i < n; i++) {
            mr.write(getRowHeaderText(i));
        }

        mr.endRecord();
        // An empty record follows, and the grid itself is written last by the parent class.
        mr.startRecord(103, 1793, 0);
        mr.endRecord();
        super.save(mr, bldr);
    }

    protected boolean shouldWriteCell(int colIndex, int row, int lastRow, CellBuffer cell)
    {
        // Only cells with a value are written, and each is declared as a 4-byte INT32.
        cell.setValue(getCell(colIndex, row));

        if (cell.getValue() == null) {
            return false;
        }

        cell.valueType = ValueType.INT32;
        cell.length = 4;
        return true;
    }
}
