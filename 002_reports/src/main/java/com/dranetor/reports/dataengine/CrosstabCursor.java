/*
 * Serves the cells and header values of an OLAP grid crosstab to report fields. getCell hands out
 * one shared cell range that is moved to each requested position; its getFieldValue sends summary
 * fields to getCellValue, which reads the CrosstabCell at that row and column, and sends text
 * fields to the group value of the row or column header. An index of -1 marks a header position: a
 * row is (r, -1) and a column is (-1, c). The nested factory builds and initializes the cursor,
 * reads and writes each cell as a fixed-size value on a stream, and after creation marks the
 * cursor modified and records its last record index.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.io.StreamAdapter;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.dranetor.reports.reportdefinition.OlapGridObject;
import com.dranetor.reports.reportdefinition.OlapGridSummaryFieldFormat;
import com.dranetor.reports.reportdefinition.TextFormat;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.CrossTabCursorCreator;
import com.dranetor.reports.totaller.GridCell;
import com.dranetor.reports.totaller.HeaderNode;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.crosstab.CellGridFactoryBase;
import com.dranetor.reports.totaller.crosstab.CellRangeBase;
import com.dranetor.reports.totaller.crosstab.ColumnHeader;
import com.dranetor.reports.totaller.crosstab.CrosstabCellBase;
import com.dranetor.reports.totaller.crosstab.CrosstabCursorBase;
import com.dranetor.reports.totaller.crosstab.GroupHeader;

import java.io.IOException;

/**
 * Implementation of a Crosstab browser.
 */
class CrosstabCursor extends CrosstabCursorBase {
	CrosstabCursor(CrossTabBase crosstab) {
		super(crosstab);
	}

	/**
	 * Set by the factory once the cursor has been created.
	 */
	private boolean modified = false;
	void setModified(boolean modified) { this.modified = modified; }
	boolean isModified() { return modified; }

	/**
	 * Last record index, set by the factory once the cursor has been created.
	 */
	private int lastIndex = 0;
	void setLastIndex(int index) { lastIndex = index; }
	int getLastIndex() { return lastIndex; }

	/**
	 * The range is kept in a field and repositioned rather than rebuilt, so a range returned
	 * earlier moves to the new position as well.
	 */
	public com.dranetor.reports.totaller.TotalCellRange getCell(int row, int column) {
		// At least one index must be real; (-1, -1) names neither a cell nor a header.
		Assert.isTrue(row != -1 || column != -1);

		// Reuse the existing cell range if there is one
		if (cellRange == null) {
			cellRange = new CrosstabCellValue(this, row, column);
		} else {
			cellRange.setPosition(row, column);
		}
		return cellRange;
	}

	/**
	 * Cells come from createCell or readCellValue, and both build CrosstabCell objects, which
	 * makes the cast safe. A missing cell and a lookup TotallerException both surface as a
	 * FieldException with the same message.
	 */
	public FieldValue getCellValue(FieldDefinition2 field, int row, int column) throws FieldException {
		CrosstabCellBase cell = getCellAt(row, column);
		if (cell == null) {
			throw new FieldException(TotallerResources.getFactory(), "Failed to find field definition in cell");
		}
		CrosstabCell crosstabCell = (CrosstabCell) cell;
		try {
			return crosstabCell.getFieldValue(field);
		} catch (TotallerException e) {
			throw new FieldException(TotallerResources.getFactory(), "Failed to find field definition in cell", e);
		}
	}

	public int getGroupCount() {
		return 1;
	}
	
        public int getSortCount() {
        	Assert.isTrue(false, "to be implemented");
            return 0;
        }
    
        public FieldValueSource.ValueRange getStartValue(int group, int row) {

        	Assert.isTrue(false, "to be implemented");
            return null;
        }
        
        public FieldValueSource.ValueRange getEndValue(int group, int sort) {

        	Assert.isTrue(false, "to be implemented");
            return null;
        }

	/**
	 * The factory asserts that the controller is an OlapGridObject before building a cursor, so
	 * this cast holds for cursors made there.
	 */
	OlapGridObject getOlapGrid() {
		return (OlapGridObject) crossTab;
	}
	
	protected int getStartIndex(GroupHeader position, int section)
	{
		return computeStartIndex(position, section, false);
	}

	protected int getEndIndex(GroupHeader position, int section)
	{
		return computeEndIndex(position, section, false);
	}

	public int getColumnCount() {

		Assert.isTrue(false, "to be implemented");
        return 0;
    }
	
    public int getSectionCount() {

		Assert.isTrue(false, "to be implemented");
        return 0;
    }

	protected void onOpen() {

		prepareOpen(true);
	}
	
	protected void onClose() {

		prepareClose(false);
	}

	/**
	 * The section picks the row header and the grouping level picks the column header, and their
	 * two group keys select the cell definition. Only sort number 0 is accepted, and it also
	 * serves as the summary index.
	 */
	public FieldDefinition2 getBrowseField(int section, int levelOfGrouping, int sortNumber)
	{
		Assert.isTrue(sortNumber == 0);

		// Now find the cell field definition.
		HeaderNode row = getRowHeader(section, false);
	    HeaderNode column = getColumnHeader(levelOfGrouping, false);
	     
	    return crossTab.getCellDefinition(row.getGroupKey(), column.getGroupKey()).getSummary(sortNumber).getField();
	}

	/**
	 * Builds the cell type that getCellValue later casts to.
	 */
	protected CrosstabCellBase createCell(ColumnHeader column, int row)
	{
		return new CrosstabCell(column, row);
	}

    public boolean isSectionHidden(int section) {
    	return false;
    }

    static class CrosstabCellValue extends CellRangeBase {

		CrosstabCellValue(CrosstabCursor crossTabBrowser, int primaryIndex, int secondaryIndex) {

			super(crossTabBrowser, primaryIndex, secondaryIndex);
		}

        /**
         * Picks the source by the field's format class and falls back to the base range for any
         * other field.
         */
        public FieldValue getFieldValue(FieldDefinition2 field) throws com.dranetor.reports.reportdefinition.FieldException
		{
        	FieldValue value;
        	
        	// The summary check runs first, so a field matching both types is read from the cell.
        	if (field instanceof com.dranetor.reports.reportdefinition.OlapGridSummaryFieldFormat)
        	{
        		value = evaluateDirect(field);
        	}
        	else if (field instanceof TextFormat)
        	{
        		value = evaluateIndirect(field);
        	}
        	else
        	{
        		value = super.getFieldValue(field);
        	}

			return value;
		}

		/**
		 * Reads the value of the field from the cell at this position.
		 */
		private FieldValue evaluateDirect(FieldDefinition2 field) 
		throws FieldException
		{
			return reportContext.getCellValue(field, primaryIndex, secondaryIndex);
		}

		/**
		 * Reads the group value of the row or column header at this position.
		 */
		private FieldValue evaluateIndirect(FieldDefinition2 field) 
		throws FieldException
		{
			// A secondary index of -1 means a row header. For example, position (3, -1) returns
			// the group value of row header 3, and (-1, 2) returns the group value of column
			// header 2.
			if (secondaryIndex == -1)
			{
				// ROW
				GroupHeader row = (GroupHeader) reportContext.getRowHeader(primaryIndex, false);
				// The constructor accepts only a CrosstabCursor, so this cast holds.
				return ((CrosstabCursor) reportContext).getGroupValue(row);
			}
			else
			{
				// COLUMN
				Assert.isTrue(primaryIndex == -1);
				GroupHeader column = (GroupHeader) reportContext.getColumnHeader(secondaryIndex, false);
				return ((CrosstabCursor) reportContext).getGroupValue(column);
			}
		}
    }

    /**
     * A parser factory for Crosstab cursors.
     */
    static class CrosstabCursorFactory extends CellGridFactoryBase implements CrossTabCursorCreator

    {
        /**
         * Only the row and column counts go into initialize, which must run before the cursor is
         * browsed.
         */
        public CrossTabCursor createCursor(CrossTabBase controller, int rowCount, int columnCount, StreamAdapter input)
        throws ReportException
        {
            Assert.isTrue(controller instanceof OlapGridObject);

            // Construct a CrosstabCursor object.
            CrosstabCursor crosstab = new CrosstabCursor(controller);
    
            // Setup the browsing session.
            crosstab.initialize(rowCount, columnCount);
            
            // Return the newly created object.
            return crosstab;
        }

        /**
         * Reads exactly VALUE_SIZE bytes, the same width writeCellValue writes, so cell records
         * stay aligned in the stream. The bytes are decoded as a cell value using the stream's
         * version, and an IOException is wrapped as a ReportException.
         */
        public GridCell readCellValue(StreamAdapter input, HeaderNode column, int row)
        throws ReportException
        {
            // Create a CrosstabCell object.
            CrosstabCell cell = new CrosstabCell((ColumnHeader) column, row);
    
            // Read the cell data.
            try
            {
                byte[] data = new byte[CrosstabCell.VALUE_SIZE];
    
                // Read the data from the input stream.
                input.readBytes(data);
                
                // Initialize the cell object.
                cell.setValue(FieldValue.fromBytes(data, 0, CrosstabCell.VALUE_SIZE, ValueType.CELL_VALUE, false, input.getVersion()));
            }
            catch (IOException e) { throw new ReportException(e); }
            
            // Return the newly created object.
            return cell;
        }

        /**
         * Writes the value at the fixed width VALUE_SIZE that readCellValue expects, and wraps an
         * IOException as a TotallerException.
         */
        public void writeCellValue(StreamAdapter output, CrosstabCellBase cell)
        throws TotallerException
        {
        	CrosstabCell olapCell = (CrosstabCell) cell;
        	
        	// Store the cell to disk.
            try
            {
				output.writeValue (ValueType.CELL_VALUE, olapCell.getValue(), CrosstabCell.VALUE_SIZE);
			}
            catch (IOException e)
			{
				throw new TotallerException(DataEngineResources.getFactory(), "ErrorWriteOlapCellValues", e);
			}
        }

        public void afterCreate(CrossTabCursor crossTabCursor)
        {
			CrosstabCursor crosstabCursor = (CrosstabCursor) crossTabCursor;
        	crosstabCursor.setModified(true);
        	// The last index is the record count minus one. For example, 10 records give 9, and an
        	// empty cursor gives -1.
        	crosstabCursor.setLastIndex(crosstabCursor.getRecordCount() - 1);
        }
    }
}
