/*
 * Tests TreeBase persistence and the writing and reading of crosstab grids. A tree is saved into
 * an OutputStream2, its bytes are copied into an InputStream2, and that stream is loaded into
 * another tree; the tests check entry count and order, and that load replaces both committed and
 * pending entries. The grid tests write an OLAP grid with a given number of header labels through
 * a DetailSection. They then register it in a GridStore and read it back by key, checking the
 * column count and that reading stops exactly where writing ended.
 */
package com.dranetor.reports.totaller.crosstab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dranetor.reports.common.io.InputStream2;
import com.dranetor.reports.common.io.OutputStream2;
import com.dranetor.reports.common.io.StreamAdapter;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.OlapGridObject;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.CrossTabCursorCreator;
import com.dranetor.reports.totaller.GridCell;
import com.dranetor.reports.totaller.GridHelper;
import com.dranetor.reports.totaller.HeaderNode;
import com.dranetor.reports.totaller.TotalCellRange;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class TreeBaseTest
{
    private static InputStream2 saved(TreeBase tree) throws Exception
    {
        OutputStream2 out = new OutputStream2();
        tree.save(out);
        byte[] bytes = new byte[(int) out.length()];
        // Seeks to 0 so the bytes are read from the start of what save wrote, not from where
        // writing stopped.
        out.seek(0);
        out.read(bytes);
        return new InputStream2(new ByteArrayInputStream(bytes));
    }

    @Test
    public void savedEntriesAreReadBackInOrder() throws Exception
    {
        TreeBase tree = new TreeBase();
        tree.append(new byte[] { 1, 2, 3, 4 });
        tree.commit();
        // This entry is appended but not committed, yet two entries must load back, so save
        // includes pending entries.
        tree.append(new byte[] { 9 });

        TreeBase loaded = new TreeBase();
        loaded.load(saved(tree));

        assertEquals(2, loaded.getCount());
        assertArrayEquals(new byte[] { 1, 2, 3, 4 }, loaded.getEntry(0));
        assertArrayEquals(new byte[] { 9 }, loaded.getEntry(1));
    }

    @Test
    public void loadReplacesEntriesAndDropsPendingOnes() throws Exception
    {
        TreeBase source = new TreeBase();
        // The source's only entry stays uncommitted and still arrives through save and load.
        source.append(new byte[] { 7 });

        TreeBase tree = new TreeBase();
        tree.append(new byte[] { 1 });
        tree.commit();
        tree.append(new byte[] { 2 });
        // load runs while one committed and one pending entry are present; afterwards only the
        // loaded entry remains.
        tree.load(saved(source));

        assertEquals(1, tree.getCount());
        assertArrayEquals(new byte[] { 7 }, tree.getEntry(0));
    }

    private static CrosstabGridBase olapGrid(CrossTabBase olap, int columns)
    {
        CrosstabGridBase grid = new CrosstabGridBase(olap) {
            public TotalCellRange getCellRef(int row, int column) { return null; }
        };
        // One label per requested column; after the round trip getColumnCount must equal this
        // count.
        for (int i = 0; i < columns; i++)
            grid.labels.add(new HeaderLabel(0, i, null, null, null));
        return grid;
    }

    /** Writes an OLAP grid with the columns at the default version and reads it back. */
    private static CrossTabCursor olapGridReadBack(final int columns) throws Exception
    {
        final OlapGridObject olap = new OlapGridObject(null);
        GridHelper helper = new GridHelper();
        helper.setCreator(new CrossTabCursorCreator() {
            // Ignores rows and the stream and builds a grid against the same olap object, so the
            // read grid's column count comes only from the cols argument.
            public CrossTabCursor createCursor(CrossTabBase c, int rows, int cols, StreamAdapter in) { return olapGrid(olap, cols); }
            // Cell hooks read and write nothing, so these hooks add no cell values to what the
            // grid tests write and read.
            public GridCell readCellValue(StreamAdapter in, HeaderNode column, int row) { return null; }
            public void writeCellValue(StreamAdapter out, CrosstabCellBase cell) { }
            public void afterCreate(CrossTabCursor cursor) { }
        });
        GridStore store = new GridStore();
        DetailSection section = new DetailSection(store, helper, null);
        StreamAdapter stream = new StreamAdapter(new OutputStream2());
        section.setStream(stream);
        // Grid offsets are counted from 0, the start of the stream.
        section.setGridsStartPos(0);
        section.writeGridTo(olapGrid(olap, columns), stream);
        GridMap.Key key = new GridMap.Key(0, 0, olap);
        // The entry is added after writing, and readGridFor finds the grid by a key built from the
        // same 0, 0 and olap.
        store.addGridEntry(key, null, 0, 0);
        CrossTabCursor read = section.readGridFor(key);
        // Position equal to length shows that reading used exactly what writeGridTo wrote, without
        // stopping short or running past.
        assertEquals(stream.getLength(), stream.getPosition());
        return read;
    }

    @Test
    public void anEmptyOlapGridReadsBackToTheEndOfWhatWasWritten() throws Exception
    {
        assertEquals(0, olapGridReadBack(0).getColumnCount());
    }

    @Test
    public void anOlapGridReadsBackItsColumnsToTheEndOfWhatWasWritten() throws Exception
    {
        assertEquals(2, olapGridReadBack(2).getColumnCount());
    }
}
