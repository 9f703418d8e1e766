package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordHeader;
import com.dranetor.reports.common.serialization.RecordHeader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.ChartNode;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObjectBase;
import com.dranetor.reports.reportdefinition.ReportPartBase;
import com.dranetor.reports.reportdefinition.SectionElementCollection;
import com.dranetor.reports.reportdefinition.SizedSection;
import com.dranetor.reports.reportdefinition.UnlinkedObject;
import com.dranetor.reports.reportdefinition.ValueGridSpec;
import com.dranetor.reports.reportdefinition.ValueSource;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds the cell values, headers, colors and value lists of a grid report object.
 */
public abstract class ValueGrid implements FieldValueSource, ValueSource 
{
  /**
   * Header text for both the row and column labels.
   */
  protected class HeaderText {
    /**
     * The text for this header.
     */
	public final String text;

    /**
     * Create a new object instance.
     *
     * @param text The text for this header.
     */
    HeaderText(String text) {
      this.text = text;
    }
  }

  
  /**
   * The report object for this grid.
   */
  private ReportObjectBase definition;
  
  /**
   * The analysis which calculates this grid.
   */
  private GridChartKey analysis;
  
  /*
   * this is set to true after we have loaded values from the grid file
   */
  private boolean loaded = false;

  /**
   * The cached size limit for this grid.
   */
  private int sizeLimit;
  
  /**
   * The cell data, a list of rows where each row holds
   * one cell per column.
   */
  private final ArrayList cells = new ArrayList();
  
  /**
   * The list of column and row labels.
   */
  protected final ArrayList columnHeaders = new ArrayList();
  protected final ArrayList rowHeaders = new ArrayList();
  
  /**
   * The number of actual grid rows.
   */
  private int rowCount;
  
  /**
   * The number of actual grid columns.
   */
  private int columnCount;
  
  /**
   * The number of group levels.
   */
  private int levelCount;

  /**
   * A hash table of colors, by index, for the primary dimension.
   */
  Hashtable primaryColors = new Hashtable();

  /**
   * A hash table of colors, by index, for the secondary dimension.
   */
  Hashtable secondaryColors = new Hashtable();
  
  /**
   * The values added to this grid.
   */
  private List values = new ArrayList();

  /**
   * The distinct values added to this grid.
   */
  private List uniqueValues = new ArrayList();
  
  
  //
  // Constructors
  //
  
  /**
   * Creates a ValueGrid for the specified grid report object.  The grid
   * must be an unlinked object (a pebble grid) or a section (a summary
   * section type grid).
   *
   * @param object The grid report object.
   *
   * @return A new value grid object.
   */
  static ValueGrid create(ReportObjectBase object)
  {
    // Create either a base grid or a cross tab instance.
    ValueGrid grid = null;

    // Callers must pass one of these two types; any other object leaves grid null before the
    // counts below are set.
    if (object instanceof UnlinkedObject) {
      // Pebble grid
      grid = new CrossTabValueGrid(object);
    } 
    else if (object instanceof SizedSection) {
      // Summary section type grid
      grid = new SortedDataEngine(object);
    }

    
    // Make sure we have some empty headers and cells.  (i.e. a one by one)
    grid.rowCount = 1;
    grid.columnCount = 1;
    grid.levelCount = 1;

    // Column headers are kept one per grid row and row headers one per grid column, so each reset
    // takes the count of the other dimension.
    grid.resetColumnHeaders(grid.rowCount);
    grid.resetRowHeaders(grid.columnCount);
    grid.resetCells(grid.rowCount, grid.columnCount);
    
    return grid;
  }
  
  
  /**
   * Protected base class constructor.
   *
   * @param object The grid report object.
   */
  protected ValueGrid(ReportObjectBase object) {
    definition = object;
  }


  /**
   * Get the report object for this grid.
   *
   * @return The report object for this grid.
   */
  public ReportObjectBase getDefinition() {
    return definition;
  }
  
  /**
   * Gets the GridChartKey analysis that was or is used to 
   * calculate this grid.
   * 
   * @return Returns the analysis.
   */
  GridChartKey getAnalysis() {
    return analysis;
  }

  /**
   * Sets the GridChartKey analysis used to calculate this grid.
   * 
   * @param analysis The analysis to set.
   */
  void setAnalysis(GridChartKey analysis) {
    this.analysis = analysis;
  }

  /**
   * Get the cached size limit for this grid.
   *
   * @return The cached size limit.
   */
  int getSizeLimit() {
    return sizeLimit;
  }
  
  /**
   * Updates the cached size limit for this grid.
   */
  void updateSizeLimit() {
    this.sizeLimit = computeSizeLimit();
  }

  /**
   * Computes the size limit for this grid from its analysis.
   * 
   * @return The size limit.
   */
  int computeSizeLimit() {
     return analysis.owner().getLimit();
  }
  
  /**
   * Checks whether this grid is supposed to be hidden.
   *
   * @return <code>true</code> if this grid should be hidden.
   */
  boolean isHidden() {
    return definition.isInArea();
  }

  //
  // Public Implementation.
  //

  /**
   * Get the number of columns.
   *
   * @return 2, the number of columns.
   */
  public int getColumnCount() {
    // A fixed two, whatever the grid size; the grid's own column count comes from getPageCount.
    return 2;
  }

  /**
   * Get the number of rows.
   *
   * @return The row count for this grid.
   */
  public int getRowCount() {
    // Every reset and grow keeps one cell list per row, so cells.size() must equal rowCount here.
    CommonUtil.Assert.isTrue(cells.size() == rowCount);
    return rowCount;
  }

  /**
   * Get the number of grid columns.
   *
   * @return The number of columns in this grid.
   */
  public int getPageCount() {
    return columnCount;
  }

  /**
   * Get the number of group levels.
   *
   * @return The number of grid group levels.
   */
  public int getGroupCount() {
    return levelCount;
  }

  /**
   * Set the number of group levels.
   *
   * @param levelCount the new level count.
   */
  public void setLevelCount(int levelCount) {
    this.levelCount = levelCount;
  }

  /**
   * Get the number of column headers.
   *
   * @return The number of column headers.
   */
  public int getSectionCount() {
    return columnHeaders.size();
  }
  
  /**
   * Get the number of row headers.
   *
   * @return The number of row headers.
   */
  public int getSortCount() {
    return rowHeaders.size();
  }

  /**
   * Get the start value, the column header text, for the
   * specified group level and row.
   *
   * @param level The group level.
   * @param row The row.
   *
   * @return The start value for this level and row.
   */
  public ValueRange getStartValue(int level, int row) {
    CommonUtil.Assert.isTrue(level == 0);
    
    // Column headers are indexed by grid row; a header never set is null and reads as an empty
    // string.
    HeaderText headerText = (HeaderText) columnHeaders.get(row);
    StringValue text = null;
    
    if (headerText == null) {
      text = StringValue.empty;
    } else {
      text = StringValue.fromString(headerText.text);
    }

    // The start and end of the range are the same row, so each range covers exactly one row.
    return new ValueRange(text, row, row);  
  }

  /**
   * Get the end value, the row header text, for the
   * specified group level and row.
   *
   * @param level The group level.
   * @param row The row.
   *
   * @return The end value for this level and row.
   */
  public ValueRange getEndValue(int level, int row) {
    CommonUtil.Assert.isTrue(level == 0);
    
    // rowHeaders holds one entry per grid column, so row is an index into that list here.
    HeaderText headerText = (HeaderText) rowHeaders.get(row);
    StringValue text = null;
      
    if (headerText == null) {
      text = StringValue.empty;
    } else {
      text = StringValue.fromString(headerText.text);
    }

    return new ValueRange(text, row, row);  
  }

  /**
   * Get the value at the specified row and column.  Only
   * level 0 holds values.
   *
   * @param row The grid row value.
   * @param column The grid column value.
   * @param level The group level.
   *
   * @return The value object for this row, column, and level.
   */
  public FieldValue getValueFor(int row, int column, int level) {
    // Only level 0 is stored; deeper levels always read as null.
    if (level > 0) {
      return null;
    }
    
    return getCell(row,column);
  }

  /** 
   * Return the cell for the specified row and column.
   * Multidimensional data is not supported at this level.  
   * 
   * @param row The row to fetch.
   * @param column The column to fetch.
   *
   * @return The cell at the specified row and column, or 
   * <code>null</code> if there is no cell.
   */
  protected FieldValue getCell(int row, int column) {
    // Return null if we haven't been initialized yet.
    if (row >= cells.size()) {
      // An index past the allocated rows or columns yields null rather than an exception; a
      // negative index still throws from ArrayList.get.
      return null;
    }
    
    ArrayList rowCells = (ArrayList) cells.get(row);
    
    // Return null if we haven't been initialized yet.
    if (column >= rowCells.size()) {
      return null;
    }

    return (FieldValue) rowCells.get(column);
  }

  /**
   * Set a value directly at a row and a column in the grid. 
   *
   * @param row Grid row.
   * @param column Grid column.
   * @param value Value to store into grid.
   */
  private void setCell(int row, int column, FieldValue value) {
    // Both bounds are asserted against the grid counts; a row shorter than columnCount is
    // tolerated below by dropping the value.
    CommonUtil.Assert.isTrue(row < getRowCount());
    CommonUtil.Assert.isTrue(column < getPageCount());

        
    ArrayList rowCells = (ArrayList) cells.get(row);

    // Just exit if the column is outside this row.
    if (column >= rowCells.size()) {
      return;
    }
    
    // Cells hold numbers only: currency, date, time and date-time values are converted before they
    // are stored.
    rowCells.set(column, convertToNumber(value));
  }

  /**
   * Convert a <code>FieldValue</code> to a numeric value.
   * Currency, date, time and date time values are converted
   * to numbers; numbers are returned as they are.
   * 
   * @param fieldValue The field value to convert.
   * 
   * @return the converted field value.
   */
  private FieldValue convertToNumber(FieldValue fieldValue) {
    if (fieldValue == null) {
      return null;
    }

    FieldValue numberValue = null;
    
    // Each case casts to the value class matching its type id, so every id must stay paired with
    // its class.
    switch (fieldValue.getValueType().getTypeId()) {
      case 6: {
        numberValue = fieldValue;
        break;
      }
      case 7: {
        CurrencyValue currencyValue = (CurrencyValue) fieldValue;
        numberValue = NumberValue.fromDouble(currencyValue.getDouble());
        break;
      }
      case 9: {
        DateValue dateValue = (DateValue) fieldValue;
        numberValue = NumberValue.fromDouble(DateValue.To1900Format(dateValue));
        break;
      }
      case 15: {
        DateTimeValue dateTimeValue = (DateTimeValue) fieldValue;
        numberValue = NumberValue.fromDouble(DateTimeValue.To1900Format(dateTimeValue));
        break;
      }
      case 10: {
        TimeValue timeValue = (TimeValue) fieldValue;
        numberValue = NumberValue.fromDouble(TimeValue.To1900Format(timeValue));
        break;
      }
      default: {
        // Other types assert, and if execution continues the value is stored unconverted.
        CommonUtil.Assert.isTrue(false, "Not implemented");
        numberValue = fieldValue;
        break;
      }
    }
    
    return numberValue;
  }
  
  /**
   * Set the column header count to specified size.
   * The row count is known at this time.
   * 
   * @param rowCount The external row count.
   */
  private void resetColumnHeaders(int rowCount) {
    columnHeaders.clear();
    
    // Filled with nulls; getStartValue reads a null header as an empty string.
    for (int row=0; row < rowCount; row++) {
      columnHeaders.add(null);
    }
  }

  /**
   * Set the row header count to specified size.
   * The column count is known at this time.
   * 
   * @param columnCount The external column count.
   */
  private void resetRowHeaders(int columnCount) {
    rowHeaders.clear();

    for (int column=0; column < columnCount; column++) {
      rowHeaders.add(null);
    }
  }
  
  /**
   * Clear the cells, and insert the specified number
   * of rows and columns.  We know both row count and
   * column count at this time.  Add null elements, to
   * the cells, for the specified number of rows and columns.
   * 
   * @param rowCount External row count.
   * @param columnCount External column count.
   */
  private void resetCells(int rowCount, int columnCount) {
    // Every row gets columnCount null cells, so getCell and setCell can index any column below
    // columnCount.
    cells.clear();

    for (int row=0; row < rowCount; row++) {
      ArrayList rowArray = new ArrayList(columnCount);
      
      // Add null elements for the specified column count.
      for (int column=0; column < columnCount; column++) {
        rowArray.add(null);
      }
      cells.add(rowArray);
    }
  }
  

  /**
   * Initialize the grid to the specified size.
   *
   * @param rowCount The number of rows for this grid.
   * @param columnCount The number of columns for this grid.
   */
  public void initialize(int rowCount, int columnCount ) {
    // Set the row and column counts.
    this.rowCount = rowCount;
    this.columnCount = columnCount;
    levelCount = 1;
    
    // Cells and both header lists are rebuilt, discarding earlier values and labels; colors and
    // value lists are kept.
    resetCells(rowCount, columnCount);
    resetRowHeaders(columnCount);
    resetColumnHeaders(rowCount);
  }
  
  /**
   * Grow the grid to be the specified row count.
   * The new rows are added to the end of the grid,
   * either one row, or multiple rows can be added
   * this way.
   *
   * @param rowCount The new row count.
   *
   * @return <code>true</code> if successful.
   */
  public boolean growRows(int rowCount) {     
    // The target must exceed the current count; with an equal or smaller target the loop adds
    // nothing. Growing from 3 to 5 rows appends two rows of columnCount nulls.
    CommonUtil.Assert.isTrue(rowCount > this.rowCount);
    
    while (rowCount > this.rowCount) {
      ArrayList rowCells = new ArrayList(columnCount);
      for (int index=0; index < columnCount; index++) {
        rowCells.add(null);
      }
      cells.add(rowCells);
      // One column header per new row keeps columnHeaders.size() equal to rowCount; rowHeaders is
      // unchanged.
      columnHeaders.add(null);
      this.rowCount++; 
    }
    
    return true;
  }

  /**
   * Grow the grid so that the specified column index exists.
   * The new columns are added to the end of each row
   * as null values.
   *
   * @param columnCount The highest column index to provide.
   *
   * @return <code>true</code> if successful.
   */
  public boolean growColumns(int columnCount) {
    // The argument is an index, not a count: with columnCount 2, growColumns(4) appends three
    // nulls to each row for indexes 2 to 4 and sets columnCount to 5.
    for (int row=0; row < rowCount; row++) {
      ArrayList rowCells = (ArrayList) cells.get(row);

      for (int column=this.columnCount; column <= columnCount; column++) {
        rowCells.add(null);
      }
    }    

    for (int column=this.columnCount; column <= columnCount; column++) {
      // One row header per new column keeps rowHeaders aligned with columnCount.
      rowHeaders.add(null);
    }

    // Add one here.        
    this.columnCount = columnCount + 1;
    
    return true;
  }

  /**
   * Set a value for this grid at the specified row, column
   * and level.
   *
   * @param row The row of the value.
   * @param column The column of the value.
   * @param level The group level.
   * @param value The field value to store.
   */
  public void setValueAtLevel(int row, int column, int level, FieldValue value) {
    // Bounds are asserted before the level check, so even values for ignored levels must be in
    // range.
    CommonUtil.Assert.isTrue(getPageCount() > column);
    CommonUtil.Assert.isTrue(getRowCount() > row);

    // Values for levels above 0 are dropped.
    if (level > 0) {
      return;
    }

    setCell(row, column, value);
  }

  /**
   * Set a value for this grid at the specified row, and column.
   *
   * @param row The row of the value.
   * @param column The column of the value.
   * @param value The field value to store.
   */
  public void setValue(int row, int column, FieldValue value) {
    setValueAtLevel(row, column, 0, value);
  }

  /**
   * Store the column header text for the specified row.
   *
   * @param row The row of the column header.
   * @param text The field header text.
   */
  public void setColumnHeader (int row, String text) {    
    // columnHeaders has one slot per row; the slot must already exist because set does not grow
    // the list.
    CommonUtil.Assert.isTrue(row < columnHeaders.size());
    columnHeaders.set(row, new HeaderText(text));
  }

  /**
   * Get the index of the column header with the specified text.
   * 
   * @param columnHeaderText the column header text we want.
   * 
   * @return The index of the column header with the specified text.
   * 
   * <code>-1</code> if the column header text is not found.
   */
  public int indexOfColumnHeader(String columnHeaderText) {
    int columnCount = columnHeaders.size();
        
    for (int column=0; column < columnCount; column++) {
      HeaderText columnHeader = (HeaderText) columnHeaders.get(column);
      
      // Null headers are skipped; the match is exact and case sensitive, and the first matching
      // row wins.
      if ((columnHeader != null) && (columnHeaderText.compareTo(columnHeader.text) == 0)) {
        return column;
      }
    }

    return -1;
  }
  
  /**
   * Store a row header at the specified column.
   *
   * @param column The column of this header.
   * @param text The text for this row header.
   */
  public void setRowHeader(int column, String text) {
    // No assertion here; an index outside rowHeaders throws from ArrayList.set.
    rowHeaders.set(column, new HeaderText(text));
  }

  /**
   * Get the header text at the specified column.  This is for
   * a column of data.
   * 
   * @param column The column to query.
   * 
   * @return The header text at the specified column.
   */
  public String getColumnHeaderText(int column) {
    // The header must have been set; a slot left null by a reset is not checked.
    HeaderText headerText = (HeaderText) columnHeaders.get(column);
    return headerText.text;
  }
  
  /**
   * Get the header text at the specified row.  This is for
   * a row of data.
   * 
   * @param row The row to query.
   * 
   * @return The header text for the specified row.
   */
  public String getRowHeaderText(int row) {
    HeaderText headerText = (HeaderText) rowHeaders.get(row);
    return headerText.text;
  }

  /**
   * Save the color for a row for the primary or 
   * the secondary dimension.
   *
   * @param index  The row index, or column index if
   * processing column widths and heights.
   *
   * @param primary true if this is for the primary 
   * grid dimension.
   *
   * @param color The color for this row.
   */
  void setColor(int index, boolean primary, Color color) {  
    if (primary) {
      // Integer keys compare by value, so a later color for the same index replaces the earlier
      // one.
      primaryColors.put(new Integer(index), color);
    } else {
      secondaryColors.put(new Integer(index), color);
    }
  }

  /**
   * Get the color for a row for the primary or 
   * the secondary dimension.
   *
   * @param index  The row index, or column index if
   * processing column widths and heights.
   *
   * @param primary true if this is for the primary 
   * grid dimension.
   *
   * @return The color for this row or column, or
   * <code>null</code> if there was none.
   */
  public Color getColor(int index, boolean primary) {    
    Color color = null;
    
    if (primary) {
      color = (Color) primaryColors.get(new Integer(index));
    } else {
      color = (Color) secondaryColors.get(new Integer(index));
    }

    return color;
  }

  /**
   * Clears the colors of both dimensions.
   */
  public void clearColors() {
    primaryColors.clear();
    secondaryColors.clear();
  }

  /**
   * Add the specified value to the list of values.  
   * 
   * @param fieldValue The field value to add.
   * 
   * @return <code>true</code> if successful. 
   */
  public boolean addValue(FieldValue fieldValue) {
    return values.add(fieldValue);
  }

  /**
   * Add the specified value to the list of distinct values,
   * unless it is already there.
   * 
   * @param fieldValue The field value to add.
   * 
   * @return <code>true</code> if it was added. 
   */
  public boolean addUniqueValue(FieldValue fieldValue) {
    // Duplicates are found by equals in a linear scan, so each add costs time proportional to the
    // list size.
    if (uniqueValues.contains(fieldValue)) {
      return false;
    } else {
      return uniqueValues.add(fieldValue);
    }
  }

  /**
   * Get a field value from the list of values.
   * 
   * @param row The index of the value.
   * @return The field value, or <code>null</code> if there is none.
   */
  public FieldValue getValueAt(int row) {
    CommonUtil.Assert.isTrue(row >= 0);
    
    // Indexes past the end give null instead of an exception.
    if (row < values.size()) {
      return (FieldValue) values.get(row);
    }
    
    return null;
  }

  /**
   * Get a field value from the list of distinct values.
   * 
   * @param row The index of the value.
   * 
   * @return The field value, or <code>null</code> if there is none.
   */
  public FieldValue getDefaultValue(int row) {
    CommonUtil.Assert.isTrue(row >= 0);
    
    if (row < uniqueValues.size()) {
      return (FieldValue) uniqueValues.get(row);
    }
    
    return null;
  }


  //
  // Private/Protected methods
  //
  

  /**
   * Set the report object.
   *
   * @param object The report object.
   */
  private void setDefinition(ReportObjectBase object) {
    definition = object;
  }

  /**
   * Load a value grid.
   *
   * @param reader A <code>RecordReader</code> instance to read the value
   * grid from.
   *
   * @param document <code>ReportDocument</code> instance.
   *
   * @return The value grid initialized from the specified reader.
   *
   * @exception ReportException Corrupt or invalid data in reader.
   */
  static ValueGrid load(RecordReader reader, ReportDocument document)
      throws ReportException {
    ValueGrid grid = null;
    
    RecordHeader header = reader.readRecordHeader(new RecordHeader());

    // Type 102 streams keep headers as string lists ahead of the cells; type 104 streams keep them
    // as label cells inside the grid. Any other type is rejected.
    switch (header.type) {
      case 102:
        // Handle the older format.
        grid = new SortedDataEngine(null);
        // The report object stays null until loadCommon sets it from the analysis.
        grid.loadLegacy(reader, document);
        break;
      case 104:
        // Handles blocked grids.
        grid = new CrossTabValueGrid(null);
        grid.loadRecords(reader, document);
        break;
      default:
        throw new ReportException(DataEngineResources.getFactory(), "FailedToLoadAnalysisValueGrid");
    }
    
    return grid;
  }

  /**
   * Load a grid whose label records are stored in the first row
   * and column of the cell data, so the stored counts include
   * one extra row and column for them.
   *
   * @param reader A <code>RecordReader</code> instance to read the value
   * grid from.
   *
   * @param document <code>ReportDocument</code> instance.
   *
   * @exception ReportException Corrupt or invalid data in reader.
   */
  private void loadRecords(RecordReader reader, ReportDocument document)
      throws ReportException {
    // Exit the global block.
    reader.endBlock();

    // Enter the global block, check global header.
    reader.expectHeader(105, 1793, 101);

    // Now exit the global block.
    reader.endBlock();
        
    // true tells loadCommon that the stored counts include the label row and column.
    loadCommon(reader, document, true);
  }

  /**
   * This method called when loading the old style value grid.
   *
   * @param reader A <code>RecordReader</code> instance to read the value
   * grid from.
   *
   * @param document <code>ReportDocument</code> instance.
   *
   * @exception ReportException Corrupt or invalid data in reader.
   */
  private void loadLegacy(RecordReader reader, ReportDocument document)
      throws ReportException {
    // The first count sizes columnHeaders, which is indexed by grid row.
    int columnCount = reader.readCount();

    resetColumnHeaders(columnCount);
    
    for (int column=0; column < columnCount; column++ ) {
      setColumnHeader(column, reader.readString()); // Column header
    }

    // The second count sizes rowHeaders, which is indexed by grid column.
    int rowCount = reader.readCount();

    resetRowHeaders(rowCount);

    // Read in the row header names.
    for (int row=0; row < rowCount; row++ ) {
      setRowHeader(row, reader.readString()); // Row header
    }
    
    // Exit the global block.
    reader.endBlock();

    // Enter the global block, check global header.
    reader.expectHeader(103, 1793, 101);

    // Now exit the global block.
    reader.endBlock();
    
    // false keeps the headers just read; loadCommon resets header lists only for blocked grids.
    loadCommon(reader, document, false);
  }

  /**
   * Save this value grid to the specified object stream.
   *
   * @param writer an object writer for saving this value grid.
   *
   * @param document Report document for saving this value grid.
   *
   * @exception ReportException Input/output error.
   */
  public void save(ObjectWriter writer, ReportDocument document)
  		throws ReportException {
    // The actual row and column count.
    int rowCount = getRowCount();
    int columnCount = getPageCount();
    
    // Cross tab grids store labels in an extra first row and column, so a 3 by 4 grid is written
    // as 4 by 5; loadCommon takes one off each count again.
    if (this instanceof CrossTabValueGrid) {
      // Add room for the column header text.
      rowCount++;
      columnCount++;
    }
    
    int groupCount = getGroupCount();
    
    // Store the main block.
    writer.writeHeader(100, 1793, 1);
    
    // Actual number of rows and columns for this grid.
    writer.writeInt(rowCount);
    writer.writeInt(columnCount);
    writer.writeInt(groupCount);
    
    // Store the colors.
    writer.writeInt(primaryColors.size());

    // Hashtable enumeration order is unspecified, so each color is written with its index key and
    // the reader does not depend on the order.
    for (Enumeration enumeration = primaryColors.keys(); enumeration.hasMoreElements();) {
      Integer keyObject = (Integer) enumeration.nextElement();
      Color colorObject = (Color) primaryColors.get(keyObject);
      
      writer.writeInt(keyObject.intValue());
      writer.writeColor(colorObject);
    }

    writer.writeInt(secondaryColors.size());
    
    for (Enumeration enumeration = secondaryColors.keys(); enumeration.hasMoreElements();) {
      Integer keyObject = (Integer) enumeration.nextElement();
      Color colorObject = (Color) secondaryColors.get(keyObject);

      writer.writeInt(keyObject.intValue());
      writer.writeColor(colorObject);
    }
    
    // The cell block, the analysis and the closing 101 header follow, in the order loadCommon
    // reads them.
    writer.endBlock();

    // Write the cell data, an array of row arrays.
    writeCells(writer, rowCount, columnCount, groupCount);

    // Write the GridChartKey analysis.
    analysis.writeToStream(writer, document);
    
    // An empty record closes the grid; loadCommon expects it after the analysis.
    writer.writeHeader(101, 1793, 0);
    writer.endBlock();
  }

  /**
   * Supply the information required to know whether a writer
   * subclass should write a cell or not.
   *
   * @param row The row of the cell.
   * @param column The column of the cell.
   * @param level The level of the cell.
   * @param cell The cell to be written.
   *
   * @return <code>true</code> if the subclass logic deems this should
   * be written.
   */
  protected abstract boolean shouldWriteCell(int row, int column, int level, CellBuffer cell);

  
  /**
   * Write out the main data values, and the field definitions.
   * 
   * @param writer The object writer.
   * @param rowCount The external row count.
   * @param columnCount The external column count.
   * @param levelCount The level count.
   * 
   * @exception ReportException if a record IO exception occurs.
   */
  private void writeCells(ObjectWriter writer, 
        int rowCount, 
        int columnCount, 
        int levelCount) throws ReportException 
  {
    // Start the client data block.
    writer.writeHeader(108, 1793, 4);
    
    // One buffer is reused for all cells; shouldWriteCell fills it for each cell before it is
    // written.
    final CellBuffer tmp = new CellBuffer();
    
    for (int level=0; level < levelCount; level++) {
      for (int row=0; row < rowCount; row++) {
        for (int column=0; column < columnCount; column++) {
          // Cells are written level by level, then row by row, each preceded by a flag; loadCells
          // must read them in the same order.
          boolean shouldWriteCell = shouldWriteCell(row, column, level, tmp);
          
          // Write an optional state byte.
          writer.writeBoolean(shouldWriteCell);
          
          if (shouldWriteCell) {
            tmp.write(writer);
          }
        }
      }
    }
      
    // A zero byte ahead of the value lists.
    writer.writeByte(0);
    
    // The plain list uses field definition 0 and the distinct list uses 1; loadCells reads them
    // back in this order.
    writeValues(writer, values, 0);
    writeValues(writer, uniqueValues, 1);
    
    writer.endBlock();
  }

  /**
   * Write out the count, and if there are values, the field
   * definition and the values.
   * 
   * @param writer The object writer.
   * @param values The list of values.
   * @param n The index of the field definition, 0 or 1.
   * 
   * @throws ReportException Exception occurs while writing to the writer.
   */
  private void writeValues(ObjectWriter writer, List values, int n) throws ReportException {
    FieldDefinition2 field = getFieldDefinition(n);

    // Get the count... 
    int count = values.size();
 
    // When the values cannot be written a zero count is still written, so the reader sees an empty
    // list.
    if (count > 0 && !canWriteValues(field, values)) {
      count = 0;
    }

    // The count is written whether we are writing values or not.
    writer.writeInt(count);    

    if (count > 0) {
      // Reached only with a non-null field, since canWriteValues returns false for null.
      ReportDefinitionView rptDefinition = (ReportDefinitionView) definition.getDocument();

      rptDefinition.getFormatProperties().writeField(field, writer);
      
      // Save these FieldValues to the stream.
      ValueType vt = field.getValue();

      for (int i = 0; i < count; i++) {
        FieldValue fv = (FieldValue) values.get(i);
        
        // Only numeric and date or time values are written; others are written as null.
        if (vt.isNumeric() || vt.isDateOrTime()) {
          FieldDefinition.writeValue(fv, writer, vt);
        } else {
          FieldDefinition.writeValue(null, writer, vt);
        }
      }
    }
  }

  /**
   * Determine if we can write out the data values.
   * 
   * @param field The field definition.
   * 
   * @param values The list of values.
   * 
   * @return <code>true</code>, if we may write the values out.
   */
  private boolean canWriteValues(FieldDefinition2 field, List values) {

    // A missing field definition or an empty list means nothing is written.
    if (field == null || values.size() < 1)
      return false;
     
    ValueType vt = field.getValue();

    ChartNode node = definition.getFormatTarget();

    // For grid-kind targets, a plain field as the first group condition means no values are
    // written.
    if (node.getKind() == ValueGridSpec.GRID_KIND) {
      SectionElementCollection sc = (SectionElementCollection) node;
      
      // If the first level is a plain field, we cannot write values.
      if (sc.getConditionCount() > 0 && sc.getGroupDefinition(0).getFieldKind() == FieldKind.PLAIN)
        return false;
    }

    // This will be numbers and dates only.
    return vt.isNumeric() || vt.isDateOrTime();
  }

  /**
   * Returns the FieldDefinition for the specified index.
   * 
   * @param n The index, either 0 or 1.
   * 
   * @return the FieldDefinition, or <code>null</code> for any other index.
   */
  private FieldDefinition2 getFieldDefinition(int n) {
    // Indexes outside 0 and 1 give null, which makes canWriteValues refuse and the count 0.
    if (n >= 0 && n <= 1 ) {
      ChartNode node = definition.getFormatTarget();
      FieldDefinition2 field = node.getGroupCondition(n);

      return field;
    }

    return null;
  }

  /**
   * Clear out the lists of FieldValues.
   */
  public void clearValues() {
    values.clear();
    uniqueValues.clear();
  }

  /**
   * This method is called by both the old or block style reader.
   * 
   * @param reader A <code>RecordReader</code> instance to read the value
   * grid from.
   * 
   * @param document <code>ReportDocument</code> instance.
   * 
   * @param isGrid true if the stored counts include the label row and column.
   * 
   * @exception ReportException Corrupt or invalid data in reader.
   */
  private void loadCommon(RecordReader reader, ReportDocument document, boolean isGrid)
      throws ReportException {
    // Enter the global block, check global header.
    reader.expectHeader(100, 1793, 101);

    // Older streams end before the level count; they default to one level.
    int levelCount = 1;
     
    // The external row and column counts.
    int rowCount = reader.readInt();
    int columnCount = reader.readInt();

    // Optional group level count.
    if (reader.remaining() > 0) {
      levelCount = reader.readInt();
    }

    // Blocked grids store one extra row and column for the labels.
    int minimumCount = isGrid ? 1 : 0;

    // Counts are checked before any allocation: blocked grids need at least the label row and
    // column, and the long product catches a row-by-column size that overflows int.
    if (rowCount < minimumCount || columnCount < minimumCount || levelCount < 0
        || (long) rowCount * (long) columnCount > Integer.MAX_VALUE) {
      throw new ReportException(DataEngineResources.getFactory(), "FailedToLoadAnalysisValueGrid");
    }

    this.levelCount = levelCount;
    this.rowCount = rowCount;
    this.columnCount = columnCount;

    // For blocked multi style, take one off the counts.
    if (isGrid) {
      // A stored 4 by 5 becomes a 3 by 4 grid, undoing the extra label row and column that save
      // adds.
      this.rowCount = rowCount - 1;
      this.columnCount = columnCount - 1;

      // Set the row header count.
      resetColumnHeaders(this.rowCount);
      
      // Set the column header count.
      resetRowHeaders(this.columnCount);
    }
    
    // Now initialize the cells.
    resetCells(this.rowCount, this.columnCount);
    
    // Colors are optional; a stream that ends after the counts has none.
    if (reader.remaining() > 0) {
      // Handle the colors
      int colorCount = reader.readInt();
      
      for (int index=0; index < colorCount; index++) { 
        int colorIndex = reader.readInt();
        final int set_color = reader.readCount();
        setColor(colorIndex, true, new Color(set_color));
      }

      colorCount = reader.readInt();
    
      for (int index=0; index < colorCount; index++) { 
        int colorIndex = reader.readInt();
        final int set_color = reader.readCount();
        setColor(colorIndex, false, new Color(set_color));
      }
    }
    
    // Exit the global block.
    reader.endBlock();

    // Cells are read before the analysis to match the order save writes them.
    loadCells(reader, document, isGrid);

    // read the analysis information from the buffer
    GridChartKey analysis = GridChartKey.fromStream(reader, document);
    setAnalysis(analysis);
    // The report object comes from the analysis, replacing the null given by load.
    setDefinition(analysis.getChartObject());

    // Enter the global block, check global header.
    reader.expectHeader(101, 1793, 101);

    // Now exit the global block.
    reader.endBlock();
  }
    
  /**
   * Load the cell data.
   * 
   * @param reader A <code>RecordReader</code> instance to read the value
   * grid from.
   * 
   * @param document <code>ReportDocument</code> instance.
   * 
   * @param isGrid true if the cell data includes the label row and column.
   * 
   * @exception ReportException Corrupt or invalid data in reader.
   */
  private void loadCells(RecordReader reader, ReportDocument document, boolean isGrid) 
      throws ReportException {
    // Enter the client data block.
    reader.expectHeader(108, 1793, 101);

    // The internal row and column counts.
    int levelCount = this.levelCount;
    int rowCount = this.rowCount;
    int columnCount = this.columnCount;

    // For blocked multi style, add one for the label row and column.
    if (isGrid) {
      // Undoes the subtraction in loadCommon so the loop also visits the label row and column.
      rowCount++;
      columnCount++;
    }
    
    // Create a temp buffer.
    final CellBuffer tmp = new CellBuffer();
    
    // All levels are read so the stream position stays right, although setValueAtLevel drops
    // levels above 0.
    for (int level=0; level < levelCount; level++ ) {
      for (int row=0; row < rowCount; row++ ) {
        for (int column=0; column < columnCount; column++ ) {
          // Just skip cells without values.
          if (!reader.readBoolean()) {
            // A false flag means no cell data follows for this position.
            continue;
          }

          tmp.read(reader);

          if (isGrid && tmp.isLabel()) {
            // Labels sit on the first row or the first column, but never in the corner cell.
            CommonUtil.Assert.isTrue(row == 0 || column == 0);
            CommonUtil.Assert.isTrue(row > 0 || column > 0);

            String labelText = tmp.getText();
 
            if (row == 0) {
              // A label in row 0 is the row header of grid column column - 1; a label in column 0
              // is the column header of grid row row - 1.
              setRowHeader(column - 1, labelText);
            } else {
               setColumnHeader(row - 1, labelText);
            }
          } else {
            CommonUtil.Assert.isTrue(tmp.hasValue());

            if (isGrid) {
              CommonUtil.Assert.isTrue(row > 0 && column > 0);
              // Blocked value cells shift up and left by one to skip the label row and column.
              setValueAtLevel(row - 1, column - 1, level, tmp.getValue());
            } else {
              setValueAtLevel(row, column, level, tmp.getValue());
            }
          }
        }
      }
    }
    
    // The value lists are only present in some streams.
    if (reader.remaining() > 0) {
      // Set only when value lists are present; once set, isSummarizable returns false for unlinked
      // objects.
      loaded = true;
      
      // The leading item written ahead of the lists is read and discarded.
      reader.readCount();
      loadValues(reader, document, values);
      loadValues(reader, document, uniqueValues);
    }
    
    // Now exit the client data block.
    reader.endBlock();
  }
  
  /**
   * Load the FieldDefinition, and its values, into the specified list.
   * 
   * @param reader The record reader.
   * @param document The document.
   * @param values The list in which to store them.
   * 
   * @throws ReportException exception occurs while reading values.
   */
  private void loadValues(RecordReader reader, ReportDocument document, List values)   
      throws ReportException {
    // Try to get the field definition on the stream if its there.
    int count = reader.readInt();

    // A zero count means nothing else follows, and the list keeps its current contents.
    if (count > 0) {
      ReportDefinitionView rptDefinition = (ReportDefinitionView) document.getReportDefinition();
      FieldDefinition2 field = rptDefinition.getFormatProperties().readField(reader);
      // Replaces any earlier values rather than appending to them.
      values.clear();

      for (int i = 0; i < count; i++) {
        FieldValue fv = FieldDefinition.readValue(reader, field.getValue(), true);
        values.add(fv);
      }
    }
  }
  
  /**
   * Checks whether this grid is summarizable.  A grid that is not
   * for an unlinked object always is; otherwise it is when either
   * of its part settings is set and no values were loaded with it.
   * 
   * @return true if it is; false otherwise.
   */
  public boolean isSummarizable() {

    ReportObjectBase object =  getAnalysis().getChartObject();
    if (!(object instanceof UnlinkedObject))
      return true;

    ReportPartBase partBase = ((UnlinkedObject)object).getGraphProperties().getPartBase();
    
    // Part settings allow summarizing only while no stored value lists have been loaded.
    return (partBase.rollsUp || partBase.hasDrillDown) && !loaded;
  }
}
