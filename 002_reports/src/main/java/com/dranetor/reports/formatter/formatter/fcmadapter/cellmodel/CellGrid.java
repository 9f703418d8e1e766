/*
 * Collects the cells of every open object in a formatted container into rows keyed by vertical
 * offset, then turns those offsets into Row objects in a shared, offset-ordered output list.
 * layoutCells drives one pass: it adds boundary rows at the container top and bottom, merges each
 * object's cell rows into cellsByOffset, folds rows thinner than the minimum object height into
 * the next row, and hands everything to fillRows. fillRows splits rows at cell bottoms and sets
 * row colours and section marks. cellsByOffset and heightAdjustments are working state emptied at
 * the end of each pass, and context supplies the origin and bounds that locate the container top.
 */
package com.dranetor.reports.formatter.formatter.fcmadapter.cellmodel;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedPage;
import com.dranetor.reports.reportdefinition.AdornmentProperties;

import java.awt.Color;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

// Does splitting and grouping of cells
class CellGrid
{
  private final FormattedObjectContainer objectContainer;

  // row offset -> cells placed at that offset
  private SortedMap cellsByOffset = new TreeMap();

  // row offset -> height of the small rows merged into that row
  private SortedMap heightAdjustments = new TreeMap();

  private int addedCount = -1;

  private GridContext context;
  private int depth = 0;
  /**
   * Its alpha is 0xFF, so this colour takes the opaque branches in fillRows.
   */
  static final Color defaultBackground = new Color(0xFFFFFFFF, true);

  CellGrid(FormattedObjectContainer objectContainer, GridContext context)
  {
    this.objectContainer = objectContainer;
    this.context = context;
  }

  boolean canSplitCell()
  {
    return this.objectContainer.getSectionDef().canSplitCell();
  }

  boolean canMergeRows()
  {
    return this.objectContainer.getSectionDef().canMergeRows();
  }

  boolean canMoveHeader()
  {
    return this.objectContainer.getSectionDef().canMoveHeader();
  }

  boolean canPaginate()
  {
    return this.objectContainer.getSectionDef().canPaginate();
  }

  boolean canGrowRow()
  {
    return this.objectContainer.getSectionDef().canGrowRow();
  }

  boolean canSplitRow()
  {
    return this.objectContainer.getSectionDef().canSplitRow();
  }

  BorderDefaults getBounds()
  {
    return this.context.getBounds(this);
  }

  BorderDefaults getCellRect(ObjectCell cell)
  {
    return this.objectContainer.getObjectBounds(cell.getObject());
  }

  private void mergeRows(Map dstRows)
  {
	// Keys are copied first because the loop takes entries out of dstRows. Cells at a shared
	// offset are appended to the existing list: existing {0:[a], 100:[b]} with incoming {100:[c],
	// 250:[d]} gives {0:[a], 100:[b, c], 250:[d]}, and dstRows ends empty.
	List existingKeys = new ArrayList(this.cellsByOffset.keySet());
    for (int i = 0; i < existingKeys.size(); ++i)
    {
      Integer key = (Integer)existingKeys.get(i);
      List rDstRow = (List)dstRows.remove(key);
      if (null != rDstRow)
      {
        List rSrcRow = (List)this.cellsByOffset.get(key);
        rSrcRow.addAll(rDstRow);
      }
    }
    
    // just insert the leftovers into cellsByOffset as the y-values do not conflict
    List keys = new ArrayList(dstRows.keySet());
    for (int j = 0; j < keys.size(); ++j)
    {
        Integer key = (Integer)keys.get(j);
        List rDstRow = (List)dstRows.remove(key);
        this.cellsByOffset.put(key, rDstRow);
    }
    com.dranetor.reports.common.CommonUtil.Assert.check(0 == dstRows.size());
  }

  // Places the cells of all visible objects of the container as rows into
  // absCellRectList
  public void layoutCells(List absCellRectList,
          CMCellModelOptions cmOptions,
          boolean boo, int m_offsetRects)
  {
      ++depth;
    // row at the top of the container
    ensureRow(this.getCombinedBounds().y - m_offsetRects);
    // collect the cells of every visible object
    for (int i = 0; i < this.objectContainer.getObjectCount(); ++i)
    {
		// All offsets in this pass are measured from the container top, which is the combined
		// bounds y minus m_offsetRects.
		FormattedPage formattedObject = this.objectContainer.getObject(i);
      com.dranetor.reports.common.CommonUtil.Assert.check(null != formattedObject);
      // A null object ends the scan, so objects after it contribute no cells.
      if (null == formattedObject)
        break;

      if (!formattedObject.checkClosed())
      {
          // Closed objects are skipped; each open object's cell lays itself out against the grid's
          // top-left origin, and its rows are folded into cellsByOffset.
          ObjectCell refCell = DetailSection.getCell(formattedObject, this);
        refCell.layout(cmOptions,
        		this.getCombinedBounds().x,
        		this.getCombinedBounds().y - m_offsetRects);
        mergeRows(refCell.getRows());
      }
    }

    // row at the bottom of the container
    ensureRow(this.getCombinedBounds().y - m_offsetRects +
        this.objectContainer.getLayoutSize().cy);

    // Must come before fillRows, which consumes and then clears cellsByOffset.
    this.mergeSmallRows(cmOptions);

    int oldCount = absCellRectList.size();
    this.fillRows(absCellRectList, cmOptions, boo, m_offsetRects);

    // Adjustments recorded by splitRow during fillRows are dropped so they do not carry into a
    // later pass.
    this.heightAdjustments.clear();

    // Counts only rows that fillRows added to the list; an existing row at the same offset is
    // reused and not counted.
    this.addedCount = absCellRectList.size() - oldCount;
  }

  static void dumpRows(PrintStream out, List rows)
  {
    for (int l = 0; l < rows.size(); ++l)
    {
      // Every element of rows must be a Cell, otherwise the cast fails.
      Cell rect = (Cell)rows.get(l);
      out.println("\t\tcell offset: " + rect.getXOffset() + ", " +
          rect.getYOffset() + "; height: " + rect.getHeight() );
    }
  }

  static void printCells(PrintStream out, List cells)
  {
  }

  static void printOffsets(PrintStream out, java.util.Map rows)
  {
  }

  // only members added by the run of layoutCells() method, -1 means no run
  int getAddedCount()
  {
    return this.addedCount;
  }

  // index of the first row at or below the given offset
  int findInsertIndex(List rows, int finishTwips)
  {
    // Linear scan that assumes rows is sorted by ascending y offset: for offsets [0, 200, 500],
    // 200 gives 1, 300 gives 2 and 600 gives 3, meaning append.
    for (int j = 0; j < rows.size(); ++j)
    {
      Row row = (Row)rows.get(j);
      if (finishTwips <= row.getYOffset())
        return j;
    }

    return rows.size();
  }

  // inserts a row in offset order
  void insertRow(List rows, Row newRow, int finishTwips)
  {
      // The position comes from the new row's own y offset, so an ascending list stays ascending.
      int nearestFinishTwips = newRow.getYOffset();
      int insertAt = findInsertIndex(rows, nearestFinishTwips);
      rows.add(insertAt, newRow);
  }

  // turns every collected offset into a row and moves its cells into it
  private void fillRows(List rows, CMCellModelOptions cmOptions, boolean boo, int m_offsetRects)
  {
    Row last = null;
    boolean markRows = true;

    // Snapshot of the ascending offsets; it is replaced below whenever splitRow adds offsets.
    List ascYOffset = new ArrayList(this.cellsByOffset.keySet());
    for (int i = 0; i < ascYOffset.size(); ++i)
    {
      int yOffset =
          ((Integer)ascYOffset.get(i)).intValue();
      List cells =
          (List)this.cellsByOffset.get(ascYOffset.get(i));
      AdornmentProperties ap = this.objectContainer.getAdornmentProperties();
      Color backgroundColor = CellGrid.defaultBackground;
      if (null != ap && null != ap.getBackColour())
      {
        // the adornment colour, when set, replaces the default background
        backgroundColor = ap.getBackColour();
      }
      // Rows created in this pass start with no group-header section mark.
      GroupHeaderSection ymax = GroupHeaderSection.NONE;

      Row row = null;
      // The output list can already hold rows from earlier passes. A row at the same offset is
      // reused, a row at a larger offset gets a new row inserted before it, and when no such row
      // exists a new row is appended.
      int insertAt = findInsertIndex(rows, yOffset);
      if (insertAt < rows.size())
      {
          row = (Row)rows.get(insertAt);
        if (row.getYOffset() != yOffset)
        {
          // the row above the bottom of the container goes back to the default
          if (yOffset == this.getCombinedBounds().y - m_offsetRects && insertAt > 0)
          {
            ((Row)rows.get(insertAt - 1)).setBackColour(CellGrid.defaultBackground);
          }
          // With an opaque colour, the default included, the inserted row copies the colour of the
          // existing row that follows it; only a non-opaque adornment colour is applied directly.
          // For example, a colour with alpha 0x80 is used here, while opaque red is not.
          if (backgroundColor.getAlpha() == 0xFF)
          {
            row = new Row(0, yOffset, 0, row.getBackColour(), ymax);
          }
          else
          {
            row = new Row(0, yOffset, 0, backgroundColor, ymax);
          }
          rows.add(insertAt, row);
        }
        else if (backgroundColor.getAlpha() != 0xFF)
        {
          row.setBackColour(backgroundColor);
        }
        else if (yOffset == (this.getCombinedBounds().y - m_offsetRects))
        {
          // A reused row at the container top takes the colour of the row after it, or the
          // background colour when it is the last row.
          if (insertAt < (rows.size() - 1))
          {
            Color leftColor = ((Row)rows.get(insertAt + 1)).getBackColour();
            row.getBackColour();
            row.setBackColour(leftColor);
          }
          else
          {
              row.setBackColour(backgroundColor);
          }
        }

        // a transparent background at the bottom applies to all rows below
        if (backgroundColor.getAlpha() != 0xFF && yOffset == (this.getCombinedBounds().y -
            m_offsetRects))
        {
          // Every row from insertAt to the end of the list takes the colour, including rows left
          // by earlier passes.
          int listSize = rows.size();
          int floorBottom = this.getCombinedBounds().y
              - m_offsetRects +
              this.objectContainer.getLayoutSize().cy;
          for (int j = insertAt; j < listSize; ++j)
          {
              Row subseq = (Row)rows.get(j);
            subseq.setBackColour(backgroundColor);
          }
        }
      }

      if (null == row)
      {
        // Appended rows take the background colour as it is, opaque or not; when the new row is
        // the container top, the row before it goes back to the default.
        if (yOffset == this.getCombinedBounds().y -
            m_offsetRects && insertAt > 0)
        {
          Row beh = (Row)rows.get(insertAt - 1);
          beh.setBackColour(CellGrid.defaultBackground);
        }
        row = new Row(0, yOffset, 0, backgroundColor, ymax);
        rows.add(row);
      }

      boolean halp = this.canSplitRow() || this.canGrowRow();
      // With the boo flag set and the section allowing rows to split or grow, each row of this
      // pass is marked SPLIT.
      if (markRows && boo && halp)
      {
        row.setSection(GroupHeaderSection.SPLIT);
      }

      for (int l = 0; l < cells.size(); ++l)
      {
        Cell cell = (Cell)cells.get(l);
        // A cell that does not end at the container bottom forces a row boundary at its bottom
        // edge. For example, a cell at 0 with height 300 in a container 1000 high asks splitRow
        // for an offset at 300.
        if (this.getCombinedBounds().y -
            m_offsetRects + this.objectContainer.getLayoutSize().cy !=
            (yOffset + cell.getSize().cy))
        {
          this.splitRow(yOffset + cell.getSize().cy, cmOptions);
          // The snapshot is refreshed so that offsets splitRow added after the current one are
          // visited later in this loop and become rows too.
          ascYOffset = new ArrayList(this.cellsByOffset.keySet());
        }

        // Cells keep the offsets of their own layout until this point, where they take the row's
        // offset.
        cell.setRowOffset(yOffset);
        row.addCell(cell);
      }

      // The cells now belong to the row, so the working list is emptied before the row is
      // finished.
      cells.clear();
      last = row;
      row.finish();
    }

    // The final row of the pass is marked LAST when boo is set and the section allows moving the
    // header or paginating.
    if (null != last)
    {
          boolean halp = this.canMoveHeader();
      if ((halp || this.canPaginate()) && boo)
      {
        last.setSection(GroupHeaderSection.LAST);
      }
    }
    this.cellsByOffset.clear();
  }

  // origin of the context plus the bounds of this grid
  BorderDefaults getCombinedBounds()
  {
    // Recomputed on every call from the context's origin and this grid's bounds, using x and y
    // only.
    BorderDefaults bounds = this.context.getOrigin();
    BorderDefaults maxBounds = this.context.getBounds(this);
    return new BorderDefaults(bounds.x + maxBounds.x, bounds.y + maxBounds.y);
  }

  // starts a new row at upperOffset unless the next row lies within the
  // minimum object height; heights of small rows go to heightAdjustments
  private void splitRow(int upperOffset, CMCellModelOptions cmOptions)
  {
	Integer lowOffset = null;

	// Keys are ascending, so the loop stops at the first offset greater than upperOffset, held in
	// lowOffsetCandidate; highOffsetCandidate ends as the last offset not greater than
	// upperOffset.
	java.util.List possibleCuts = new java.util.ArrayList(this.cellsByOffset.keySet());

    int k = 0;

	Integer lowOffsetCandidate = null, highOffsetCandidate = null;
    for (; k < possibleCuts.size(); ++k)
    {
      lowOffsetCandidate = (Integer)possibleCuts.get(k);
      if (null == lowOffset)
      {
        lowOffset = lowOffsetCandidate;
      }
      if (upperOffset < lowOffsetCandidate.intValue())
      {
        break;
      }
      highOffsetCandidate = lowOffsetCandidate;
    }

    // the next row lies closely below
    if ((k != possibleCuts.size()) &&
        ((lowOffsetCandidate.intValue() - upperOffset) <= cmOptions.getMinObjectHeight()))
    {
       // No new row is made; the gap is recorded against the next offset, keeping the largest gap
       // seen. With minimum height 60 and offsets {0, 500}, upperOffset 460 leaves a gap of 40, so
       // heightAdjustments[500] becomes 40 unless a larger value is already stored.
       if (lowOffsetCandidate.intValue() - upperOffset > 0)
       {
         Integer height =
         		(Integer)this.heightAdjustments.get(lowOffsetCandidate);
         if (null != height)
         {
           if (height.intValue() < (lowOffsetCandidate.intValue() - upperOffset))
           {
             heightAdjustments.remove(lowOffsetCandidate);
             heightAdjustments.put(lowOffsetCandidate,
                                   new Integer(lowOffsetCandidate.intValue() - upperOffset));
           }
         }
         else
         {
           heightAdjustments.put(lowOffsetCandidate,
                                 new Integer(lowOffsetCandidate.intValue() - upperOffset));
         }
       }
    }
    else
    {
      // an empty row closely above is replaced by the new one
      if ((null != highOffsetCandidate) &&
          (0 == ((List)this.cellsByOffset.get(highOffsetCandidate)).size()) &&
          ((upperOffset - highOffsetCandidate.intValue()) <=
          cmOptions.getMinObjectHeight()))
      {
        // With minimum height 60 and offsets {0, 300 (empty), 500}, upperOffset 340 is 160 from
        // 500, too far to absorb, but only 40 past the empty row at 300. With no earlier
        // adjustment, replHeight is 40, the row at 300 is dropped, 340 is created and
        // heightAdjustments[340] becomes 40.
        int replHeight = 0;
        Integer prevHeight = (Integer)this.heightAdjustments.get(highOffsetCandidate);
        if (null != prevHeight)
        {
          // An earlier adjustment at the empty row is added on top; when the sum still fits the
          // minimum, that entry is removed here because its height moves to upperOffset below.
          replHeight = prevHeight.intValue() + upperOffset -
              highOffsetCandidate.intValue();
          if (replHeight <= cmOptions.getMinObjectHeight())
          {
            List aas = new ArrayList(this.heightAdjustments.keySet());
            for (int msk = 0; msk < aas.size(); ++msk)
            {
                Integer p = (Integer)aas.get(msk);
              if (p.equals(highOffsetCandidate))
              {
                ++msk;
                this.heightAdjustments.remove(p);
                break;
              }
            }
          }
        }
        else
        {
          replHeight = upperOffset - highOffsetCandidate.intValue();
        }

        if (replHeight <= cmOptions.getMinObjectHeight())
        {
          this.heightAdjustments.put(new Integer(upperOffset),
                                              new Integer(replHeight));
          this.cellsByOffset.remove(highOffsetCandidate);
        }
      }
      // Created whether or not the empty row before it was dropped.
      this.cellsByOffset.put(new Integer(upperOffset), new ArrayList());
    }
  }

  // ensures a (possibly empty) row exists at the given offset
  private void ensureRow(int startFinishTwips)
  {
    Integer start = new Integer(startFinishTwips);
    // An existing entry keeps its cells; only a missing offset gets an empty list.
    if (!this.cellsByOffset.containsKey(start))
    {
      this.cellsByOffset.put(start, new ArrayList());
    }
  }

  // folds rows lower than the minimum object height into the following row
  private void mergeSmallRows(CMCellModelOptions cmOptions)
  {
	List sortedKeys = new ArrayList(this.cellsByOffset.keySet());

    List lastCells = null;
    int lastBoundary = 0;
    int smallCount = 0;  // height of the current run of small rows
    Integer lastRow = new Integer(0);

    // With minimum height 60 and offsets 0, 20, 50, 200: the cells at 0 move to 20 and 0 is
    // removed; the run then totals 50, still under 60, so the cells move on to 50; at 200 the run
    // would reach 200, so it resets. Offsets 50 and 200 remain.
    for (int i = 0; i < sortedKeys.size(); ++i)
    {
      Integer row = (Integer)sortedKeys.get(i);
      List rCurrentRow =
          (List)this.cellsByOffset.get(row);
      int boundary = row.intValue();

      // The first row never merges because lastCells is still null. The test uses the running
      // total, so a chain of thin rows stops merging once together the rows reach the minimum.
      if (((smallCount + boundary - lastBoundary) <
          cmOptions.getMinObjectHeight()) &&
          null != lastCells)
      {
    	smallCount += (boundary - lastBoundary);

        if (null != lastCells)
        {
          // move the cells of the previous row into this one
          rCurrentRow.addAll(lastCells);
          lastCells.clear();
        }

        // Removing the previous key during the loop is possible because the loop walks the
        // sortedKeys copy.
        this.cellsByOffset.remove(lastRow);

      }
      else
      {
        smallCount = 0;
      }

      lastRow = row;
      lastBoundary = boundary;
      lastCells = rCurrentRow;
    }
  }
  
  public FormattedPage getContainer()
  {
      return this.objectContainer;
  }
  
  public TwipSize getContainerSize()
  {
    return this.objectContainer.getLayoutSize();
  }
}
