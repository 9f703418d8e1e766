package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.HeaderNode;
import com.dranetor.reports.totaller.TotalGroupCell;

import java.util.ArrayList;
import java.util.List;

/**
 * A browse grid over a cross-tab: row headers, column headers and a cell where each row meets
 * each column. initialize() builds the headers (one level each) and the cells (createCell); the
 * cursor stands on one row at a time.
 */
public abstract class CrosstabCursorBase implements CrossTabCursor
{
	/** The cross-tab browsed. */
	protected CrossTabBase crossTab;
	/** The cell range returned by getCell, reused for every position. */
	protected CellRangeBase cellRange;
	private GroupHeader[] rows = new GroupHeader[0];
	private ColumnHeader[] columns = new ColumnHeader[0];
	private CrosstabCellBase[][] cells = new CrosstabCellBase[0][0];
	private int position;
	private boolean open;

	protected CrosstabCursorBase(CrossTabBase crossTab)
	{
		this.crossTab = crossTab;
	}

	/** Builds rowCount row headers, columnCount column headers and their cells. */
	public void initialize(int rowCount, int columnCount)
	{
		rows = new GroupHeader[rowCount];
		columns = new ColumnHeader[columnCount];
		cells = new CrosstabCellBase[rowCount][columnCount];
		for (int r = 0; r < rowCount; r++)
		{
			rows[r] = new GroupHeader(false, 0, r, null);
		}
		for (int c = 0; c < columnCount; c++)
		{
			columns[c] = new ColumnHeader(0, c, null);
			for (int r = 0; r < rowCount; r++)
			{
				cells[r][c] = createCell(columns[c], r);
			}
		}
		position = 0;
	}

	/** Creates the cell of the column at the row. */
	protected abstract CrosstabCellBase createCell(ColumnHeader column, int row);

	/** The value of the field in the cell at row and column. */
	public abstract FieldValue getCellValue(FieldDefinition2 field, int row, int column) throws FieldException;

	public int getRowCount()
	{
		return rows.length;
	}

	public int getColumnCount()
	{
		return columns.length;
	}

	/** The number of cells. */
	public int getRecordCount()
	{
		return rows.length * columns.length;
	}

	public CrosstabCellBase getCellAt(int row, int column)
	{
		if (row < 0 || row >= rows.length || column < 0 || column >= columns.length)
			return null;
		return cells[row][column];
	}

	public HeaderNode getRowHeader(int index, boolean absolute)
	{
		return rows[index];
	}

	public HeaderNode getColumnHeader(int index, boolean absolute)
	{
		return columns[index];
	}

	public TotalGroupCell getRow(int index, boolean absolute)
	{
		return getRowHeader(index, absolute);
	}

	public TotalGroupCell getColumn(int index, boolean absolute)
	{
		return getColumnHeader(index, absolute);
	}

	public TotalGroupCell getNode(int index, boolean absolute)
	{
		return getRow(index, absolute);
	}

	/** The headers of the rows (byRow) or columns at the level. */
	public List getCells(boolean byRow, int level)
	{
		List result = new ArrayList();
		HeaderNode[] headers = byRow ? (HeaderNode[]) rows : (HeaderNode[]) columns;
		for (int i = 0; i < headers.length; i++)
		{
			if (headers[i].getLevel() == level)
				result.add(headers[i]);
		}
		return result;
	}

	public CellRange getCellRange(int row, int column)
	{
		return getCell(row, column);
	}

	/** Moves the cursor to a row. */
	public void setPosition(int row)
	{
		position = row;
	}

	public int getPosition()
	{
		return position;
	}

	public int getCellValue(int level)
	{
		if (position < 0 || position >= rows.length)
			return -1;
		TotalGroupCell group = rows[position].getAncestor(level);
		return group == null ? -1 : group.getIndex();
	}

	/** The first row (or column) the header covers. */
	protected int computeStartIndex(GroupHeader header, int section, boolean absolute)
	{
		return header.getIndex();
	}

	/** The last row (or column) the header covers. */
	protected int computeEndIndex(GroupHeader header, int section, boolean absolute)
	{
		return header.getIndex() + header.getSpan() - 1;
	}

	public FieldValue getGroupValue(GroupHeader header)
	{
		return header.getValue();
	}

	protected void prepareOpen(boolean first)
	{
		open = true;
		if (first)
			position = 0;
	}

	protected void prepareClose(boolean last)
	{
		open = false;
	}

	public boolean isOpen()
	{
		return open;
	}
}
