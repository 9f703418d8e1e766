/*
 * Lays out a set of report fields as a one-dimensional grid, either a single row (horizontal) or a
 * single column (vertical), stored as a list of row lists. Elements are addressed either by row
 * and column or by a flat row-major index, split using the column count of the first row. Sizing
 * methods make row heights and column widths uniform, add gaps and spacing to give a total size,
 * and place cells from given offsets left to right and top to bottom. Insert and remove keep the
 * element count and the one-dimensional shape in step, and setArrangementType reflows the existing
 * cells. parseLayout and writeLayout build or emit cells inside bracketing records, while
 * loadLayout and saveLayout stream values for cells that already exist.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.ReportLoadException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.RecordReader;
import com.dranetor.reports.common.serialization.ObjectWriter;
import com.dranetor.reports.common.serialization.SerializationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FieldGrid
{
    /**
     * Total distance between neighbouring cells that getSpacing tops gapX up to. For example, gapX
     * 4 gives spacing 12, so cells sit 16 units apart beyond their widths.
     */
    private static final int DEFAULT_SPACING = 16;
    /**
     * Padding on each side of a column. computeColumnWidth adds it twice per column, and
     * setHorizontalPosition places the first cell this far right of the offset and adds it again
     * after every cell.
     */
    private int gapX;
    /**
     * Vertical counterpart of gapX. computeRowHeight adds it twice per row, and
     * setVerticalPosition adds it before and after each row.
     */
    private int gapY;
    /**
     * Starts as INVALID in the private constructor. insertElement and parseLayout's shape rules
     * only act on VERTICAL or HORIZONTAL.
     */
    private ArrangementType arrangement;
    /**
     * Number of cells across all rows. insertElement increments it and removeCell decrements it,
     * while parseLayout and loadLayout overwrite it from the stream. getElementAt and
     * removeElementAt check indexes against it.
     */
    private int elementCount;
    /**
     * List of rows, each a List of FieldObject cells. Vertical grids hold one cell per row and
     * horizontal grids hold at most one row; getColumnCount reads only the first row.
     */
    private List rows;
    

    private FieldGrid() 
    {
        gapX = 0;
        gapY = 0;
        arrangement = ArrangementType.INVALID;
        elementCount = 0;
        rows = new ArrayList(); 
    }

    
    /**
     * Chains to the private constructor, which gives an empty grid with zero gaps, and then sets
     * the arrangement without the validation that setArrangementType applies.
     */
    FieldGrid(ArrangementType arrangementType) 
    {
        this(); 
        arrangement = arrangementType; 
    }

    
    /**
     * Empties the grid and calls reset on each element after detaching it. Removal goes through
     * the iterators, so the lists are never modified outside the loops walking them.
     */
    void dispose()
    {
        Iterator rowIterator = rows.iterator(); 
        
        while( rowIterator.hasNext() )
        {
            Iterator itemIterator = ((List) rowIterator.next()).iterator(); 
            
            while( itemIterator.hasNext() )
            {
                ReportObject element = ((ReportObject) itemIterator.next());
                itemIterator.remove();
                element.reset();
            }
            rowIterator.remove();
        }
    }


    int getGapY() 
    {
        return gapY;
    }


    void setGapY(int gapY) 
    {
        this.gapY = gapY;
    }


    int getGapX() 
    {
        return gapX;
    }


    void setGapX(int gapX) 
    {
        this.gapX = gapX; 
    }


    int getRowCount() 
    {
        return rows.size();
    }

    
    /**
     * The count comes from the first row only. A vertical grid reports 1, a horizontal grid
     * reports its element count, and an empty grid reports 0.
     */
    int getColumnCount() 
    {
        if (rows.size() == 0) 
        {
            return 0;
        }

        List row = (List) rows.get(0); 
        Assert.check(row != null ); 
        
        return row.size();
    }


    int getElementCount() 
    {
        return elementCount; 
    }


    ArrangementType getArrangementType() 
    {
        return arrangement; 
    }


    /**
     * Rejects null and INVALID, and does nothing when the value is unchanged. Otherwise it gathers
     * all cells in row-major order into a temporary list, empties each row and rebuilds the grid.
     * Example: vertical rows [a][b][c] switched to horizontal become one row [a,b,c]; switching
     * back fills row 0 with a and appends new rows for b and c.
     */
    void setArrangementType(ArrangementType arrangement)
    {
        if ( (arrangement == null) || (arrangement.getValue() == ArrangementType.INVALID_VALUE) )
        {
            throw new IllegalArgumentException("FieldGridArrangementType: null or invalidType");
        }
        else if ( arrangement.getValue() != this.arrangement.getValue() )
        {
            this.arrangement = arrangement;

            List tempList = new ArrayList(); 
            int rowCount = getRowCount(); 
            
            for( int rowNumber = 0; rowNumber < rowCount; rowNumber++ )
            {
                List row = (List) rows.get(rowNumber);
                Assert.check(row != null);
                
                int rowSize = row.size(); 
                
                for( int itemNumber = 0; itemNumber < rowSize; itemNumber++ )
                {
                    FieldObject element = (FieldObject) row.get(itemNumber); 
                    Assert.check(element != null);
                    tempList.add(element);
                }
                // Rows are emptied but kept, so the rebuild below can reuse them.
                row.clear(); 
                Assert.check(row.size() == 0);
            }
            switch( arrangement.getValue() )
            {
                case ArrangementType.HORIZONTAL_VALUE:
                    int tempListSize = tempList.size(); 
                    
                    for( int itemNumber = 0; itemNumber < tempListSize; itemNumber++ )
                    {
                        ((List) rows.get(0)).add(tempList.get(itemNumber)); 
                    }
                    
                    // Counting down from the old row count removes rows from the end, so earlier
                    // indexes stay valid while rows are dropped.
                    for( int rowNumber = rowCount; rowNumber > 1 ; rowNumber-- ) 
                    {
                        rows.remove(rowNumber -1);
                    }
                    Assert.check(rows.size() == 1 || rows.size() == 0);
                    break; 
                
                case ArrangementType.VERTICAL_VALUE: 
                 
                    int itemCount = tempList.size(); 
                    
                    for( int rowNumber = 0; rowNumber < itemCount; rowNumber++ )
                    {
                        // Only rows that existed before the reflow are reused; indexes past
                        // rowCount get a new row list.
                        List newRow = (List) ((rowNumber < rowCount) ? rows.get(rowNumber) : null); 
                        
                        if( newRow == null )
                        {
                            newRow = new ArrayList(); 
                            rows.add(newRow); 
                        } 
                        Assert.check(newRow != null);
                        
                        newRow.add( tempList.get(rowNumber) ); 
                    }
                    break; 
                    
                default:
                    Assert.check(false);
                    break; 
            }
            // The result must be either one row holding every element or one column holding one
            // element per row.
            Assert.check((rows.size() <=1) && (getColumnCount() == elementCount ) || 
                    (rows.size() == elementCount) && (getColumnCount() <= 1) );
        }
    }


    /**
     * Maps a flat index to a cell in row-major order: row = index / columnCount and column = the
     * remainder. A horizontal grid of 5 cells maps index 3 to row 0, column 3. A vertical grid
     * maps index 3 to row 3, column 0.
     */
    FieldObject getElementAt(int elementIndex)
    {
        Assert.check(elementIndex < elementCount);
        
        int columnCount = getColumnCount(); 
        int rowNumber = elementIndex / columnCount;
        int itemNumber = elementIndex - (rowNumber * columnCount);
        
        return getCell(rowNumber, itemNumber); 
    }

    
    /**
     * Returns null when the column lies past the end of the chosen row. This can happen because
     * the column bound is checked against the first row's length.
     */
    FieldObject getCell(int rowNumber, int columnNumber) 
    {
        Assert.check((rowNumber < getRowCount()) && (columnNumber < getColumnCount())); 
        // Enforces the one-dimensional shape: only the first row or the first column may be
        // addressed.
        Assert.check((rowNumber == 0 && columnNumber >= 0) || (rowNumber >=0 && columnNumber == 0));

        List row = (List) rows.get(rowNumber); 
        Assert.check( row != null);
        
        if( columnNumber >= row.size() )
        {
            return null;
        }
        return (FieldObject) row.get(columnNumber); 
    }


    /**
     * Returns the adorned bounds of the element at a flat index, or null when that slot holds no
     * cell.
     */
    private SizeChangeEvent getCellBounds(int elementIndex)
    {
        if( getElementAt(elementIndex) == null )
        {
            return null; 
        }
        return getElementAt(elementIndex).getAdornedBounds(); 
    }

    
    /**
     * Despite the parameter name, this divides the given extent among the rows as heights. Each
     * row gets (width minus one gapY per gap) / rowCount. Example: width 1000, three rows and gapY
     * 10 give 980/3 = 326 for the first two rows, and the last row gets 1000 - 978 + 326 = 348. A
     * single row receives the full value.
     */
    public void distributeWidth(int width)
    {
        int rowCount = getRowCount();
        int rowHeight = 0; 
        
        if( rowCount != 1 )
        {
            int totalHeight = 0; 
            
            rowHeight = (width - ((rowCount - 1) * gapY)) / rowCount;
            
            for( int rowNumber = 0; rowNumber < rowCount; rowNumber++ )
            {
              totalHeight += rowHeight;
    
              // the last row takes up the rounding remainder
              if( (rowNumber == rowCount - 1 ) && (width != totalHeight) )
              {
                  rowHeight = (width - totalHeight) + rowHeight; 
              }
              setRowHeight(rowNumber, rowHeight);
            }
        }
        else 
        {
            setRowHeight(0, width);
        }
    }


    /**
     * Splits the given extent into column widths. The gap used is gapX plus getSpacing when that
     * is positive, which is 16 whenever gapX is under 16. Example: height 1000, four columns and
     * gapX 4 give gap 16 and a base width of (1000 - 48) / 4 = 238; the last column gets 1000 -
     * 952 + 238 = 286. A single column receives the full value.
     */
    public void distributeHeight(int height)
    {
        int columnCount = getColumnCount();
        int columnWidth = 0; 

        if( columnCount != 1 )
        {
            int totalWidth = 0; 
            int gap = gapX; 

            if( getSpacing() > 0 )
            {
                gap = gap + getSpacing(); 
            }
            columnWidth = (height - ((columnCount - 1) * gap)) / columnCount;
  
            for( int columnNumber = 0; columnNumber < columnCount; columnNumber++ ) 
            {
              totalWidth += columnWidth;
    
              // the last column takes up the rounding remainder
              if( (columnNumber == columnCount - 1) && (height != totalWidth) )
              {
                  columnWidth = (height - totalWidth) + columnWidth; 
              }
              setColumnWidth(columnNumber, columnWidth);
            }
        }
        else
        {
            setColumnWidth(0, height);
        }
    }
    

    /**
     * Scans for the cell equal to element, then sets the width of that whole column and the height
     * of that whole row from the event, so cells sharing the row or column resize too. Returns the
     * cell's row and column, or null when the element is not in the grid.
     */
    ElementPosition placeElement(ReportObject element, SizeChangeEvent sizeChangeEvent)
    {
        ElementPosition position = null;
        boolean changeApplied = false; 

        int rowNumber = 0;
        int rowCount = getRowCount();

        int columnNumber = 0;
        int columnCount = getColumnCount(); 

        Assert.check(element != null); 
        Assert.check(sizeChangeEvent != null);
    
        for( rowNumber = 0; rowNumber < rowCount; rowNumber++ )
        {
            for( columnNumber = 0; columnNumber < columnCount; columnNumber++ )
            {
                FieldObject cell = getCell(rowNumber, columnNumber);
                Assert.check( cell != null );
            
                if( cell.equals(element) )
                {
                    // Breaking out of both loops leaves rowNumber and columnNumber on the match.
                    // When nothing matches they run past the grid and are not used.
                    changeApplied = true; 
                    break; 
                }
            }
            if( changeApplied )
                break;
        }

        if( changeApplied )
        {
            setColumnWidth(columnNumber, sizeChangeEvent.getWidth());
            setRowHeight(rowNumber, sizeChangeEvent.getHeight());
            
            position = new ElementPosition(rowNumber, columnNumber);
        }
        return position; 
    }


    /**
     * Sums each row's height and each column's width, both padded by their gaps, then adds
     * getSpacing between columns when it is positive. Example: gapX 4, gapY 2 and one row of
     * height 50 with widths 100 and 120 give width 108 + 128 + 12 = 248 and height 54. Computing
     * the column widths also widens every cell in a column to its widest cell.
     */
    TwipSize getSize()
    {
        int width = 0; 
        int height = 0; 
        
        int rowCount = getRowCount(); 
        int columnCount = getColumnCount(); 
    
        for( int row = 0; row < rowCount; row++ ) 
            height += computeRowHeight(row); 
    
        for( int column = 0; column < columnCount; column++ ) 
            width += computeColumnWidth(column); 

        if( (getSpacing() > 0) && (columnCount > 0) )
        {
            width += (columnCount - 1) * getSpacing();  
        }
        
        return new TwipSize(width, height);
    }



    /**
     * Is zero or negative once gapX reaches 16. Callers then skip it rather than subtract it.
     */
    int getSpacing() 
    {
        return DEFAULT_SPACING - gapX; 
    }


    /**
     * The first non-zero width in the column becomes the candidate, and any wider cell replaces
     * it. If any cell differs, the whole column is set to the maximum. Example: widths 80, 100 and
     * 90 are all widened to 100, and with gapX 4 the method returns 108. An empty grid returns 0
     * without touching any cell.
     */
    private int computeColumnWidth(int columnNumber)
    {
        int columnWidth = 0; 
        int newWidth = columnWidth; 
        
        boolean changeApplied = false;  
        
        if( elementCount == 0 ) 
            return columnWidth; 

        Assert.check(columnNumber < getColumnCount());

        
        int rowCount = getRowCount();
        
        for( int row = 0; row < rowCount; row++ )
        {
            List aRow = (List) rows.get(row);
      
            Assert.check(aRow != null);
      
            // Every row is assumed to hold this column; in a vertical grid the only column is 0.
            FieldObject cell = (FieldObject) aRow.get(columnNumber);
            
            Assert.check(cell != null);
    
            if( newWidth == 0 )
            {
              newWidth = cell.getWidth4();
            }
            else 
            {
                if( cell.getWidth4() != newWidth ) 
                    changeApplied = true;
                
                 if( cell.getWidth4() > newWidth )
                     newWidth = cell.getWidth4();
            }
        }
        // cells of differing widths are all widened to the widest one
        if( changeApplied )
        {
            setColumnWidth(columnNumber, newWidth); 
        }
        return newWidth + (2 * gapX);
    }


    /**
     * Rows too short to hold this column are skipped, so in a horizontal grid only the one cell
     * changes.
     */
    void setColumnWidth(int columnNumber, int width)
    {
        Assert.check(columnNumber < getColumnCount());
    
        int rowCount = getRowCount();

        for( int row = 0; row < rowCount; row++ )
        {
            List aRow = (List) rows.get(row);
        
            Assert.check(aRow != null);

            if( columnNumber < aRow.size() )
            {
            FieldObject cell = (FieldObject) aRow.get(columnNumber);
      
            Assert.check(cell != null); 
                cell.setWidth(width);
            }
        }
    }


    /**
     * Reads only the first cell, relying on every cell in a row sharing one height, which
     * setRowHeight and horizontal insertElement maintain. Returns that height plus twice gapY, or
     * 0 for an empty grid.
     */
    private int computeRowHeight(int rowNumber)
    { 
        int newHeight = 0;

        if( elementCount == 0 ) 
            return newHeight;
    
        Assert.check(rowNumber < getRowCount());
    
        List aRow = (List) rows.get(rowNumber);
        Assert.check(aRow != null); 
        
        FieldObject cell = (FieldObject) aRow.get(0); 
        Assert.check(cell != null);
    
        newHeight = cell.getHeight3();
    
        return newHeight + (2 * gapY);
    }


    /**
     * Gives every cell in the row the same height, which keeps computeRowHeight's first-cell
     * reading correct.
     */
    void setRowHeight(int rowNumber, int height)
    {
        Assert.check(rowNumber < getRowCount()); 
    
        List aRow = (List) rows.get(rowNumber); 
        
        Assert.check(aRow != null);
    
        int itemCount = aRow.size(); 
    
        for( int item = 0; item < itemCount; item++ )
        {
            FieldObject cell = (FieldObject) aRow.get(item);
      
            Assert.check(cell != null);
        
            cell.setHeight(height);
        }
    }


    /**
     * Positions all cells from a border's x and y offsets. The horizontal and vertical passes act
     * on separate coordinates, so their order does not matter.
     */
    private void applyOffsets(BorderDefaults offsets)
    {
        setHorizontalPosition(offsets.x);
        setVerticalPosition(offsets.y);
    }


    /**
     * Each row starts at offset + gapX, and each following cell starts after the previous cell's
     * width plus another gapX and the spacing when positive. Example: offset 100, gapX 4 (spacing
     * 12) and widths 50 and 60 give lefts of 104 and 170.
     */
    void setHorizontalPosition(int offset)
    { 
        int rowCount = getRowCount(); 
    
        for( int rowNumber = 0; rowNumber < rowCount; rowNumber++ )
        {
            List row = (List) rows.get(rowNumber); 
            Assert.check(row != null);
      
            int spacingGap = getSpacing(); 
            int totalWidth = gapX; 

            int columnCount = row.size(); 
      
            for( int columnNumber = 0; columnNumber < columnCount; columnNumber++ )
            {
              FieldObject cell = (FieldObject) row.get(columnNumber);
      
              Assert.check(cell != null); 
          
              cell.setLeft( offset + totalWidth ); 
          
              totalWidth = totalWidth + cell.getWidth4() + gapX; 
    
              if( spacingGap > 0 )
                  totalWidth += spacingGap;
            }
        }
    }

    
    /**
     * All cells in a row get the same top, and rows stack with gapY above and below each one.
     * Example: offset 0, gapY 2 and rows of height 50 give tops of 2 and 56.
     */
    void setVerticalPosition(int offset)
    { 
        int totalHeight = 0; 
        int rowCount = getRowCount(); 
    
        for( int rowNumber = 0; rowNumber < rowCount; rowNumber++ )
        {
            List row = (List) rows.get(rowNumber); 
            Assert.check( row != null ); 

            FieldObject cell = null;  
            totalHeight += gapY; 
            
            int itemCount = row.size(); 
            
            for( int itemNumber = 0; itemNumber < itemCount; itemNumber++ )
            {
                cell = (FieldObject) row.get(itemNumber); 
                Assert.check(cell != null);
          
                cell.setTop(offset + totalHeight);
            }
            // Uses the last cell read in the row; with uniform row heights this equals the height
            // of any cell in it.
            totalHeight = totalHeight + cell.getHeight3() + gapY;
        }
    }
    

    /**
     * Inserts at the given position along the grid's single dimension, then increments
     * elementCount. Precondition: the count matches the number of rows (vertical) or the length of
     * the single row (horizontal).
     */
    void insertElement(FieldObject element, int index)
    {
        Assert.check( element != null ); 

        switch (arrangement.getValue()) 
        {
            // Vertical: the element becomes a new one-cell row at index and copies the first
            // cell's width, so the column stays uniform.
            case ArrangementType.VERTICAL_VALUE: 
                Assert.check((elementCount == getRowCount())); 
                List tempList = new ArrayList(); 
                Assert.check( tempList != null ); 
                
                if( rows.size() > 0 ) 
                {
                    List row = (List) rows.get(0); 
                    element.setWidth(((FieldObject) row.get(0)).getWidth4());
                }
                tempList.add(element); 
                rows.add(index, tempList);
                break; 
        
            // Horizontal: the single row is created on the first insert, and the element copies
            // the height of the row's first cell so the row stays uniform.
            case ArrangementType.HORIZONTAL_VALUE:
               
                if( rows.size() == 0 )
                {
                    tempList = new ArrayList(); 
                    Assert.check(tempList != null ); 
                    rows.add(tempList); 
                }
                Assert.check( elementCount == getColumnCount() ); 
                
                tempList = (List) rows.get(0); 
                Assert.check( tempList != null); 
                
                if( tempList.size() > 0 )
                {
                    FieldObject tempElement = (FieldObject) tempList.get(0); 
                    element.setHeight(tempElement.getHeight3()); 
                }
                tempList.add(index, element); 
                break; 
                
            default:
                Assert.check(false);
                break; 
        }
      
        elementCount ++; 
    }

    
    /**
     * Linear search by equals. Removes the first match through removeCell and returns it, or
     * returns null if the element is absent.
     */
    FieldObject removeElement(FieldObject element)
    { 
        int rowCount = getRowCount(); 
        
        for( int rowNumber = 0; rowNumber < rowCount; rowNumber++ )
        {
            List row = (List) rows.get(rowNumber); 
            Assert.check(row != null); 
            int itemCount = row.size(); 
            
            for( int itemNumber = 0; itemNumber < itemCount; itemNumber++ )
            {
                FieldObject cell = (FieldObject) row.get(itemNumber); 
            
                if( cell.equals(element) )
                {
                    return removeCell( rowNumber, itemNumber ); 
                }
            }
        }
        return null;
    }

    
    /** removes every element, last first; the grid itself stays usable. */
    void clear()
    {
        while (elementCount > 0)
        {
            // Removing the last index each time means removeCell never has later rows to shift.
            removeElementAt(elementCount - 1);
        }
    }

    /**
     * Splits the index into row and column the same row-major way as getElementAt.
     */
    FieldObject removeElementAt(int elementIndex)
    { 
        Assert.check(elementIndex < elementCount); 
        
        int columnCount = getColumnCount(); 
        int rowNumber = elementIndex / columnCount;
        int itemNumber = elementIndex - (rowNumber * columnCount);
        
        return removeCell( rowNumber, itemNumber ); 
    }

    
    /**
     * Removes the cell and closes the gap by pulling the first cell of each later row up into the
     * row before, then drops the last row if it is left empty. Example: vertical rows [a][b][c]
     * become [b][c] after removing a. In a horizontal grid, removing the only cell deletes the
     * single row, and insertElement recreates it. Returns null with no change when the column lies
     * past that row's end.
     */
    private FieldObject removeCell(int rowNumber, int columnNumber)
    {
        Assert.check( (rowNumber < getRowCount()) && (columnNumber < getColumnCount()) );

        List row = (List) rows.get(rowNumber); 
        Assert.check( row != null); 
     
        if( columnNumber >= row.size() )
        {
             return null; 
        } 
        else 
        {
            FieldObject element = (FieldObject) row.get(columnNumber); 
            Assert.check(element != null); 
            
            row.remove(columnNumber);
            
            // move the first cell of each following row up into the previous row
            for( int rowNum = rowNumber + 1; rowNum < getRowCount(); rowNum++ )
            {
                List nextRow = (List) rows.get(rowNum); 
                Assert.check(nextRow != null); 
                List prevRow = (List) rows.get(rowNum - 1); 
                Assert.check(prevRow != null);
          
                FieldObject cell = (FieldObject) nextRow.get(0);
                Assert.check(cell != null);
                nextRow.remove(0);
                prevRow.add(cell); 
            }
            List lastRow = (List) rows.get(getRowCount() - 1); 
            Assert.check(lastRow != null); 
                          
            if( lastRow.size() == 0 ) 
            {
                rows.remove(lastRow); 
            }
            elementCount--; 
            return element; 
        }
    }
    

    /**
     * Swaps two cells addressed by flat row-major indexes, split into row and column the same way
     * as in getElementAt.
     */
    private void swapElements(int index1, int index2)
    {
        Assert.check(index1 < elementCount); 
        Assert.check(index2 < elementCount);
        
        int columnCount = getColumnCount(); 

        int rowNumber = index1 / columnCount;
        int columnNumber = index1 - (rowNumber * columnCount);

        int rowNum = index2 / columnCount;
        int columnNum = index2 - (rowNum * columnCount);

        List row1 = (List) rows.get(rowNumber); 
        Assert.check(row1 != null);
        List row2 = (List) rows.get(rowNum);
        Assert.check(row2 != null); 
        
        FieldObject cell1 = (FieldObject) row1.get(columnNumber); 
        Assert.check(cell1 != null); 
        
        row1.set(columnNumber, row2.get(columnNum));
        row2.set(columnNum, cell1); 
    }
   

    /**
     * Scans by flat index using equals. The local count shadows the field but holds the same
     * value.
     */
    boolean containsElement(ReportObject element)
    {
        int elementCount = getElementCount(); 
        
        for( int itemNum = 0; itemNum < elementCount; itemNum++ )
        {
            FieldObject cell = getElementAt(itemNum); 
            
            Assert.check(cell != null); 
 
            if( cell.equals(element) )
            { 
                return true; 
            }
        }
        return false;
    }
    
    
    /**
     * Reads an opening record holding the gaps, element count and stored row and column counts.
     * The arrangement is read only when bytes remain in that record; otherwise the current value
     * stays. The stored counts are then replaced according to the arrangement (1 by elementCount
     * for horizontal, elementCount by 1 for vertical) and kept as stored for INVALID. Cells are
     * created row-major from the reader, and a closing record follows.
     */
    void parseLayout(RecordReader rr, ReportDefinition fields, ReportSection section, CrossTabBase crossTab)
    throws ReportException, SerializationException 
    {
        rr.readRecordHeader(219, 1792, 101);
        gapX = rr.readShort();
        gapY = rr.readShort();
        elementCount = rr.readInt();
        int rowCount = rr.readInt();
        int columnCount = rr.readInt();
    
          // get the arrangement type, if stored in the stream
        if( rr.bytesRemaining() > 0)
        {
            arrangement = ArrangementType.fromValue(rr.readEnum());
        }
        rr.endRecord();
    
        Assert.check(crossTab != null); 
    
        if( arrangement.getValue() == ArrangementType.HORIZONTAL_VALUE )
        {
            columnCount = elementCount;
            rowCount = 1; 
        }
        else
        {
            if( (arrangement.getValue() == ArrangementType.VERTICAL_VALUE) )
            {
                rowCount = elementCount;
                columnCount = 1;
            }
        }

        // New rows are appended after any rows the grid already holds.
        for( int rowNum = 0; rowNum < rowCount; rowNum++ )
        {
            List rowList = new ArrayList(); 
            Assert.check( rowList != null );
            
            for( int colNum = 0; colNum < columnCount; colNum++ )
            {
                ReportObject cell = FieldObject.createFromReader(rr, fields, crossTab);
                Assert.check( cell != null ); 
                rowList.add(cell); 
            }
            rows.add(rowList);
        }
        
        rr.readRecordHeader(220, 1792, 101);
        rr.endRecord();
    }

    
    /**
     * Calls afterLoad on every cell, row by row.
     */
    void afterLoad() 
    {
        int rowCount = getRowCount();
        
        for( int rowNum = 0; rowNum < rowCount; rowNum++ )
        {
            List row = (List) rows.get(rowNum); 
            Assert.check( row != null );
            int rowSize = row.size(); 
          
            for( int colNum = 0; colNum < rowSize; colNum++ )
            {
                FieldObject cell = (FieldObject) row.get(colNum); 
                Assert.check( cell != null );
                
                cell.afterLoad(); 
            }
        }
    }

    
    /**
     * Reads values into cells that already exist; getCell asserts that the stored counts fit the
     * current grid. The field order matches saveLayout: gaps, element count, row and column
     * counts, then for each cell its content, position and size. The owner's prepareLoad runs once
     * before any cell is read.
     */
    void loadLayout(RecordReader reader, CrossTabBase crossTab)
    throws SerializationException, ReportException 
    {
        gapX = reader.readShort();
        gapY = reader.readShort();
        elementCount = reader.readInt();
        int rowCount = reader.readInt();
        int columnCount = reader.readInt();
    
        ReportSection section = crossTab.getSection();
        section.getOwner().prepareLoad();
    
        for( int rowNum = 0; rowNum < rowCount; rowNum++ )
        {
            for( int colNum = 0; colNum < columnCount; colNum++ )
            {
                FieldObject cell = getCell(rowNum, colNum);
        
                FieldSerializer.read(reader, section);
                cell.loadFromStream(reader, crossTab);
          
                // Formulas are resolved only when the report options map the cell's field
                // definition back to this exact cell instance.
                if( (cell.getFieldDefinition() != null) && (crossTab.getReportOptions().lookup(cell.getFieldDefinition()) == cell) )
                {
                    cell.resolveFormulas(); 
                }
                cell.setPosition(BorderDefaults.loadFrom(reader)); 
                cell.setSize( TwipSize.LoadFrom(reader) );
            }
        }
    }

    
    /**
     * Writes the opening record, every cell in row-major order, then the closing record. For
     * horizontal grids the row-count slot receives the column count and the column-count slot
     * receives the row count; an INVALID grid writes zeros to both. parseLayout recomputes the
     * shape from the element count for both valid arrangements, so these two slots do not decide
     * the shape when it reads them back.
     */
    void writeLayout( ObjectWriter writer, ReportDefinition fields ) 
    throws ReportException, SerializationException 
    {
        writer.writeRecordHeader(219, 1792, 1);
        writer.writeShort(gapX);
        writer.writeShort(gapY);
        writer.writeInt(elementCount);
    
        int rowCount = 0; 
        int columnCount = 0; 
    
        if( arrangement.getValue() == ArrangementType.VERTICAL_VALUE )
        {
            rowCount = getRowCount(); 
            columnCount = getColumnCount(); 
        }
        else
        {
            if( arrangement.getValue() == ArrangementType.HORIZONTAL_VALUE)
            {
                columnCount = getRowCount(); 
                rowCount = getColumnCount(); 
            }
        }
        writer.writeInt(rowCount);
        writer.writeInt(columnCount); 
        writer.writeEnum(arrangement.getValue());
        writer.endRecord();
    
        for( int rowNum = 0; rowNum < getRowCount(); rowNum++ )
        {
            List row = (List) rows.get(rowNum);
            Assert.check( row != null ); 
      
            for( int colNum = 0; colNum < getColumnCount(); colNum++ )
            {
              FieldObject cell = (FieldObject) row.get(colNum);
              Assert.check(cell != null);
              cell.writeContent(writer, fields); 
            }
        }
        writer.writeRecordHeader(220, 1792, 0);
        writer.endRecord();
    }


    /**
     * Unbracketed counterpart that loadLayout reads: gaps, element count, the live row and column
     * counts, then each cell's content, position and size in row-major order.
     */
    public void saveLayout(ObjectWriter objectWriter) throws ReportException, SerializationException, ReportLoadException 
    {
        objectWriter.writeShort(gapX);
        objectWriter.writeShort(gapY);
        objectWriter.writeInt(elementCount); 
        
        int rowCount = getRowCount(); 
        int columnCount = getColumnCount(); 
        
        objectWriter.writeInt(rowCount);
        objectWriter.writeInt(columnCount);
        
        for( int rowNumber = 0; rowNumber < rowCount; rowNumber++ )
        {
            for( int columnNumber = 0; columnNumber < columnCount; columnNumber++ )
            {
                FieldObject item = getCell(rowNumber, columnNumber); 
                
                item.writeObject(objectWriter, false); 
                item.getPosition().saveContentsIn(objectWriter); 
                item.getSize().saveContentsIn(objectWriter); 
            }
        }
    }
    

    /**
     * Fixed set of shared instances that are compared by value; fromValue maps stored integers
     * back to them.
     */
    public static final class ArrangementType
    {
        public static final int INVALID_VALUE = -1;
        public static final int VERTICAL_VALUE = 0;
        public static final int HORIZONTAL_VALUE = 1;

        public final static ArrangementType INVALID = new ArrangementType(INVALID_VALUE);
        public final static ArrangementType VERTICAL = new ArrangementType(VERTICAL_VALUE);
        public final static ArrangementType HORIZONTAL = new ArrangementType(HORIZONTAL_VALUE);

        private final int value; 

        
        private ArrangementType(int val) 
        { 
            value = val; 
        }

        
        /**
         * An unknown value trips the assertion and then yields a new instance, which is why
         * callers compare getValue rather than references.
         */
        public static ArrangementType fromValue(int val)
        {

            switch (val)
            {
                case INVALID_VALUE:
                    return INVALID;
                case VERTICAL_VALUE:
                    return VERTICAL;
                case HORIZONTAL_VALUE:
                    return HORIZONTAL;
                default:
                    Assert.check(false);
                    return new ArrangementType(val);
            }
        }
        

        /**
         * Checks the range from INVALID_VALUE to HORIZONTAL_VALUE inclusive, so -1 passes here
         * even though setArrangementType rejects it.
         */
        public static boolean isValidValue(int val)
        {
            return( (val >= INVALID_VALUE) && (val <= HORIZONTAL_VALUE) );
        }


        public int getValue() 
        {
            return value; 
        }


        public String toString()
        {
            switch(value)
            {
                case INVALID_VALUE:
                    return "invalild"; 
                case VERTICAL_VALUE:
                    return "vertical";
                case HORIZONTAL_VALUE: 
                    return "horizontal"; 
                default:
                    return "?"; 
            }
        }
    }
}
