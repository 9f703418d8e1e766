/*
 * Lays out a crosstab as a grid of summary cells, one row per CellGrid and one column per header
 * label. buildGrid sizes the grid from a TotalController and adds root headers. setCell stores
 * cells row by row and completes each row's missing cells from the deeper rows above it, and
 * finishBuild completes the last two rows. updateCells then sorts the rows of each row grouping,
 * applies Top N count or percentage limits by removing surplus rows or folding them into an
 * "others" row, finishes every row and accumulates running totals along rows or columns. The rows
 * of a group come before the row of their parent level, and the remaining methods answer cell,
 * field and value queries from the finished grid.
 */
package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.collections.IndexPairList;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.FieldValueSource;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.FieldKind;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.GroupDefinition;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportGroupDefinitions;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.reportdefinition.SummaryOperation;
import com.dranetor.reports.reportdefinition.ValueFormatter;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.data.CellData;
import com.dranetor.reports.totaller.data.DataSource;
import com.dranetor.reports.totaller.data.FieldSummary;
import com.dranetor.reports.totaller.layout.DetailLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class CrosstabLayout extends CrosstabGridBase
{
    /**
     * Upper bound for the two indexes read from the controller in buildGrid; the exception text
     * calls them the row and column counts.
     */
    static final int MAX_INT16U = 65535;
    /**
     * Supplies dimensions, headers and the crosstab definition; the constructor stores it
     * unchecked, while buildGrid and finishBuild assert it is set, and setGrid can replace it.
     */
    private TotalController grid;
    /**
     * Row most recently passed to setCell; setCell compares the next row with it to decide when
     * the rows before it are complete.
     */
    private int currentRow;
    /**
     * Detail level whose field summary list gives the field indexes used by accumulateTotals,
     * getFieldDefinition and getSummaryCount.
     */
    private DetailLevel dataSource;
    private DataSource aggregator;
    
    /**
     * The report object is asserted only after the super constructor has stored it, and dataSource
     * and aggregator must be non-null; grid may still be null here.
     */
    public CrosstabLayout(final CrossTabBase reportObject, final DetailLevel dataSource, final TotalController grid, final DataSource aggregator) {
        super(reportObject);
        this.grid = grid;
        Assert.isTrue(this.reportObject != null);
        Assert.isTrue(dataSource != null);
        this.dataSource = dataSource;
        Assert.isTrue(aggregator != null);
        this.aggregator = aggregator;
    }
    
    void addRowLabel(final int level, final FieldValue startValue, final FieldValue endValue, final FieldValue tertiaryValue, final boolean total, final String labelText, final String tooltip, final String valueText) {
        // The new label gets labels.size() as its index, so its index equals its position once it
        // is added.
        final HeaderLabel label = new HeaderLabel(level, this.labels.size(), startValue, endValue, tertiaryValue);
        if (label != null) {
            label.setTotal(total);
            label.setLabel(labelText);
            label.setTooltip(tooltip);
            label.setValueText(valueText);
        }
        this.labels.add(label);
    }
    
    void addColumnLabel(final int level, final FieldValue startValue, final FieldValue endValue, final FieldValue tertiaryValue, final boolean total, final String labelText, final String tooltip, final String valueText) {
        // Same scheme for cellGrids; the layout itself is passed so the new row can reach the
        // shared grid state.
        final CellGrid cellGrid = new CellGrid(level, this.cellGrids.size(), startValue, endValue, tertiaryValue, this);
        if (cellGrid != null) {
            cellGrid.setTotal(total);
            cellGrid.setLabel(labelText);
            cellGrid.setTooltip(tooltip);
            cellGrid.setValueText(valueText);
        }
        this.cellGrids.add(cellGrid);
    }

    /** Adds the header as the column header following the last one (at index), under parent (null at the root). */
    void addColumnHeaders(final HeaderInfo header, final FormulaSlot parent, final int index, final boolean total) {
        // Going through addRowLabel puts the header in labels; with index the last existing column
        // index, the new header is the one found at index + 1.
        this.addRowLabel(header.getLevel(), (FieldValue)header.getStartValue(), (FieldValue)header.getEndValue(), null, total, header.getLabel(), header.getTooltip(), header.getValueText());
        if (parent != null) {
            parent.addChild(this.getColumnHeader(index + 1, false));
        }
    }
    
    /** Adds the header as the row header following the last one (at index), under parent (null at the root). */
    void addRowHeaders(final HeaderInfo header, final FormulaSlot parent, final int index, final boolean total) {
        // addColumnLabel appends a CellGrid to cellGrids, which getRowHeader returns as row
        // headers, so index + 1 is the row just appended.
        this.addColumnLabel(header.getLevel(), (FieldValue)header.getStartValue(), (FieldValue)header.getEndValue(), null, total, header.getLabel(), header.getTooltip(), header.getValueText());
        if (parent != null) {
            parent.addChild(this.getRowHeader(index + 1, false));
        }
    }
    
    protected void resetState() {
        this.reset(false);
    }
    
    protected void prepareState() {
        this.prepare(true);
    }
    
    protected int findRowFormula(final FormulaSlot formulaSlot, final int from) {
        return this.findRowFormula(formulaSlot, from, true);
    }
    
    protected int findColumnFormula(final FormulaSlot formulaSlot, final int from) {
        return this.findColumnFormula(formulaSlot, from, true);
    }
    
    DataSource getAggregator() {
        return this.aggregator;
    }
    
    public void buildGrid() throws TotallerException {
        Assert.isTrue(this.grid != null);
        final int startIndex = this.grid.getStartIndex();
        final int endIndex = this.grid.getEndIndex();
        // Either index above 65535 fails before any dimension is set.
        if (startIndex > MAX_INT16U || endIndex > MAX_INT16U) {
            throw new TotallerException(TotallerResources.getFactory(), "numRows > MaxInt16u || numCols > MaxInt16u");
        }
        this.setDimensions(startIndex, endIndex);
        this.grid.apply(this);
        // A level-0 header with empty label, tooltip and value text and no start or end value is
        // added with no parent on both axes, each time after the last existing header.
        final HeaderInfo header = new HeaderInfo(0, 0, "", "", "", null, null);
        this.addColumnHeaders(header, null, this.getColumnHeaderCount() - 1, false);
        this.grid.addLayout(this);
        this.addRowHeaders(header, null, this.getRowHeaderCount() - 1, false);
    }
    
    /**
     * Filling starts at the second-to-last row and then covers the last row, only when there are
     * at least two rows.
     */
    public void finishBuild() throws TotallerException {
        // The last row is marked current before the controller is handed the layout through
        // setLayout.
        this.currentRow = this.getRowHeaderCount() - 1;
        Assert.isTrue(this.grid != null);
        this.grid.setLayout(this);
        if (this.getRowHeaderCount() >= 2) {
            // The row before last is filled first so that its cells exist when the last row
            // collects cells from the rows one level deeper above it.
            this.fillMissingCells(this.getRowHeaderCount() - 2);
            this.fillMissingCells(this.getRowHeaderCount() - 1);
        }
    }
    
    void setCell(final int row, final int column, final CellData data) throws TotallerException {
        // When setCell moves forward to a row whose level differs from the row before it, the row
        // left behind is completed first. Example: with levels 2, 2, 1, 0, the move to row 3 fills
        // row 2 from the cells of rows 0 and 1.
        if (row > this.currentRow && row >= 1 && this.getRowHeader(row, false).getLevel() != this.getRowHeader(row - 1, false).getLevel()) {
            this.fillMissingCells(this.currentRow);
        }
        this.currentRow = row;
        // Null data still advances currentRow, so the position is recorded even when no cell is
        // stored.
        if (data == null) {
            return;
        }
        final CellGrid cellGrid = (CellGrid)this.getRowHeader(row, false);
        Assert.isTrue(cellGrid != null);
        // Each stored cell is a new SummaryCell bound to its row and column and holding data.
        final SummaryCell summaryCell = new SummaryCell(cellGrid, column);
        summaryCell.setData(data);
        cellGrid.putCell(column, summaryCell);
    }
    
    void setGrid(final TotalController grid) {
        this.grid = grid;
    }
    
    TotalController getGrid() {
        return this.grid;
    }
    
    /**
     * Field summaries are read from the detail level on every call, so counts and indexes follow
     * its current list.
     */
    List getFields() {
        return this.dataSource.getFieldSummaries();
    }
    
    int getFieldCount() {
        return this.getFields().size();
    }
    
    private FieldSummary getField(final int index) {
        return (FieldSummary)this.getFields().get(index);
    }
    
    /**
     * Linear search by equals on each summary's field definition; 65535, the same value as
     * MAX_INT16U, is returned when none matches.
     */
    private int indexOfField(final SummaryField summaryField) {
        for (int fieldCount = this.getFieldCount(), i = 0; i < fieldCount; ++i) {
            if (this.getField(i).getField().equals(summaryField)) {
                return i;
            }
        }
        return 65535;
    }
    
    DetailLevel getDataSource() {
        return this.dataSource;
    }
    
    CrossTabReportObject getCrosstabDefinition() {
        return (CrossTabReportObject)this.reportObject;
    }
    
    void updateCells() throws TotallerException {
        final CrossTabReportObject definition = this.grid.getDefinition();
        // Row groupings are processed in definition order, and grouping i works on row level i +
        // 1, because level 0 is taken by the root header that buildGrid adds.
        for (int countRows = definition.countRows(), i = 0; i < countRows; ++i) {
            final ReportGroupDefinitions rowSummaryAt = definition.getRowSummaryAt(i);
            final IndexPairList sortOrder = rowSummaryAt.getSortOrder();
            // Groupings with an empty sort order are neither sorted nor limited.
            if (sortOrder.size() != 0) {
                final boolean discardOthers = rowSummaryAt.getTopNOptions().isDiscardOtherGroups();
                final boolean includeTies = rowSummaryAt.getTopNOptions().isWithTies();
                final int topCount = rowSummaryAt.getTopNOptions().getTopNCount();
                // Sorting comes first because both limits keep the first rows of each group in
                // grid order.
                this.reorderColumns(i + 1, sortOrder);
                // A nonzero Top N count takes precedence; the percentage is read only when the
                // count is 0, and a zero percentage leaves the rows as sorted.
                if (topCount != 0) {
                    this.applyRowCounts(i + 1, sortOrder, topCount, discardOthers, includeTies);
                }
                else {
                    final double percentage = rowSummaryAt.getTopNOptions().getTopPercentageValue();
                    if (percentage != 0.0) {
                        this.applyPercentages(i + 1, definition, sortOrder, percentage, discardOthers, includeTies);
                    }
                }
            }
        }
        // Runs after all row removals and merges, so only rows that survive are finished.
        for (int j = 0; j < this.getRowHeaderCount(); ++j) {
            final CellGrid cellGrid = (CellGrid)this.getRowHeader(j, false);
            cellGrid.finishCells();
            cellGrid.finishTotals();
        }
        // Running totals are accumulated last, over the final rows and cells.
        this.accumulateTotals();
    }
    
    /**
     * For each field, direction 2 runs along each row from the last column to the first, and
     * direction 1 runs down each column from the last row to the first. running restarts at 0.0
     * for every row or column, and each cell's accumulate gets the level of its column or row
     * header and returns the value carried on to the next cell. Any other direction leaves the
     * field untouched.
     */
    private void accumulateTotals() throws TotallerException {
        for (int fieldCount = this.getFieldCount(), i = 0; i < fieldCount; ++i) {
            final FieldSummary field = this.getField(i);
            if (field.getField().getTotalOptions().getDirection() == 2) {
                for (int j = this.getRowHeaderCount() - 1; j >= 0; --j) {
                    double running = 0.0;
                    for (int k = this.getColumnHeaderCount() - 1; k >= 0; --k) {
                        final int level = this.getColumnHeader(k, false).getLevel();
                        running = ((SummaryCell)this.getGridCell(j, k)).accumulate(level, i, running);
                    }
                }
            }
            else if (field.getField().getTotalOptions().getDirection() == 1) {
                for (int column = this.getColumnHeaderCount() - 1; column >= 0; --column) {
                    double running = 0.0;
                    for (int row = this.getRowHeaderCount() - 1; row >= 0; --row) {
                        final int level = this.getRowHeader(row, false).getLevel();
                        running = ((SummaryCell)this.getGridCell(row, column)).accumulate(level, i, running);
                    }
                }
            }
        }
    }
    
    public boolean isFirstRow(final int row) {
        return row == 0;
    }
    
    /**
     * Sorts the rows at level of each group by their last-column cell and rebuilds cellGrids in the
     * new order. Rows at other levels keep their place relative to the rows they belong to.
     */
    private void reorderColumns(final int level, final IndexPairList sortOrder) throws TotallerException {
        if (level == 0) {
            return;
        }
        // list collects one last-column cell per row in the final order: the sorted rows first,
        // then the deeper rows above each, then the lower-level rows.
        final List<Cell> list = new ArrayList<Cell>();
        int groupStart = 0;
        for (int lh = this.getRowHeaderCount(), i = 0; i < lh; ++i) {
            // Rows are compared and moved by their last-column cell, the cell that compare is
            // called on.
            final Cell cell = (Cell)this.getGridCell(i, this.getColumnHeaderCount() - 1);
            Assert.isTrue(!cell.isOwner());
            // Deeper rows, whose grid size is above level, are skipped here and added in the
            // second pass.
            if (cell.getGridSize() <= level) {
                // A row above this level starts a new group, so later inserts only search past this
                // point.
                if (cell.getGridSize() < level) {
                    groupStart = list.size();
                }
                else if (list.size() == groupStart) {
                    // The first row of a group needs no search.
                    list.add(cell);
                }
                else {
                    // binary search for the sorted position within the current group
                    int low = 0;
                    // high is exclusive and relative to groupStart. A cell that compares equal
                    // moves right, so equal rows keep their original order. Example: for a group
                    // [a, b] and a new cell c that is less than b but not less than a, mid = 1
                    // sets high = 1, mid = 0 sets low = 1, and c goes to groupStart + 1.
                    int high = list.size() - groupStart;
                    int mid = (low + high) / 2;
                    while (low < high) {
                        final Cell other = list.get(mid + groupStart);
                        Assert.isTrue(!other.isOwner());
                        if (((SummaryCell)cell).compare((SummaryCell)other, sortOrder) < 0) {
                            high = mid;
                        }
                        else {
                            low = mid + 1;
                        }
                        mid = (low + high) / 2;
                    }
                    list.add(mid + groupStart, cell);
                }
            }
        }
        // Rows directly above each sorted row, back to the first with getGridSize() <= level,
        // travel with it. Inserting each one at the same slot keeps their original top-to-bottom
        // order; j skips over them.
        for (int j = 0; j < list.size(); ++j) {
            int gridContext = list.get(j).getGridContext();
            // Example: for a sorted row at index 2 with deeper rows 0 and 1 above it, row 1 is
            // inserted at j, then row 0 at j, giving rows 0, 1, 2, and j moves past both.
            for (int insertAt = j; gridContext > 0; --gridContext) {
                final Cell cell = (Cell)this.getGridCell(gridContext - 1, this.getColumnHeaderCount() - 1);
                if (cell.getGridSize() <= level) {
                    break;
                }
                list.add(insertAt, cell);
                ++j;
            }
        }
        // Each group's rows are only permuted among themselves, so inserting lower-level rows at
        // ascending original indexes puts each one back at its old place.
        for (int k = 0; k < this.getRowHeaderCount(); ++k) {
            if (((CellGrid)this.getRowHeader(k, false)).getLevel() < level) {
                final Cell cell = (Cell)this.getGridCell(k, this.getColumnHeaderCount() - 1);
                Assert.isTrue(!cell.isOwner());
                list.add(k, cell);
            }
        }
        // The three passes together must account for every row.
        Assert.isTrue(list.size() == this.getRowHeaderCount());
        final List<CellGrid> sorted = new ArrayList<CellGrid>(this.getRowHeaderCount());
        for (int rowCount = this.getRowHeaderCount(), m = 0; m < rowCount; ++m) {
            sorted.add(null);
        }
        // Row indexes are rewritten to match the new positions, and cellGrids is replaced as a
        // whole.
        for (int row = 0; row < this.getRowHeaderCount(); ++row) {
            final Cell cell = list.get(row);
            Assert.isTrue(!cell.isOwner());
            final CellGrid grid = cell.getGrid();
            sorted.set(row, grid);
            grid.setIndex(row);
        }
        this.cellGrids = sorted;
    }
    
    /**
     * Applies a Top N count with ties group by group. Each row below level ends a group, whose
     * count is extended by countMatchingCells before its rows are removed or trimmed from
     * groupStart to that row.
     */
    private void addGroupColumns(final int level, final IndexPairList sortOrder, final int topCount, final boolean discardOthers) throws TotallerException {
        int count = topCount;
        int groupStart = 0;
        int group = 0;
        for (int i = 0; i < this.getRowHeaderCount(); ++i) {
            if (((CellGrid)this.getRowHeader(i, false)).getLevel() < level) {
                final int countMatchingCells = this.countMatchingCells(level, sortOrder, groupStart, count);
                if (discardOthers) {
                    this.removeRows(level, countMatchingCells, groupStart, true);
                }
                else {
                    this.trimRows(level, countMatchingCells, groupStart, true);
                }
                // Removals shift the rows, so the next group's start is found afresh; the loop's
                // ++i then resumes one row past it, and a result equal to the row count ends the
                // loop.
                i = (groupStart = this.findRowIndex(level, group));
                // The count is reset for each group, so ties in one group do not raise the next
                // group's count.
                count = topCount;
                ++group;
            }
        }
    }
    
    /**
     * Extends a Top N count so that rows at level equal, under sortOrder, to the count-th row are
     * kept too. Example: last-column values 9, 7, 7, 7, 5 with count = 2 give 4. Counting stops at
     * the first row with a lower level.
     */
    private int countMatchingCells(final int level, final IndexPairList sortOrder, final int start, int count) throws TotallerException {
        final int rowCount = this.getRowHeaderCount();
        // When the grid has fewer rows than count, count is returned unchanged without scanning.
        if (rowCount < count) {
            return count;
        }
        int counted = 0;
        Cell lastCell = null;
        final int tieCount = count;
        for (int i = start; i < rowCount; ++i) {
            final CellGrid cellGrid = (CellGrid)this.getRowHeader(i, false);
            // Rows deeper than level are passed over without being counted.
            if (cellGrid.getLevel() < level) {
                return count;
            }
            if (cellGrid.getLevel() <= level) {
                // rows tied with the last counted row are counted as well
                if (counted == count) {
                    final Cell cell = (Cell)this.getGridCell(i, this.getColumnHeaderCount() - 1);
                    Assert.isTrue(!cell.isOwner());
                    if (((SummaryCell)cell).compare((SummaryCell)lastCell, sortOrder) != 0) {
                        return count;
                    }
                    ++count;
                }
                ++counted;
                // Only the count-th counted row is used as the tie reference, not each newly added
                // tie.
                if (counted == tieCount) {
                    lastCell = (Cell)this.getGridCell(i, this.getColumnHeaderCount() - 1);
                    Assert.isTrue(!lastCell.isOwner());
                }
            }
        }
        // Reaching the end of the grid returns count as extended so far.
        return count;
    }
    
    /**
     * Keeps the first limit rows at targetLevel of a group. The first surplus row is cleared into
     * the others row, and every later surplus row is merged into the row above and removed. By then
     * that row is always the others row, because deeper rows past the limit are removed. With
     * firstGroupOnly set, it stops at the end of the first group. Otherwise counters reset at each
     * lower-level row.
     */
    private void trimRows(final int targetLevel, final int limit, final int start, final boolean firstGroupOnly) throws TotallerException {
        int kept = 0;
        boolean othersDone = false;
        int i = start;
        while (i < this.getRowHeaderCount()) {
            final int level = ((CellGrid)this.getRowHeader(i, false)).getLevel();
            // Deeper rows sit above the target row they belong to, so once limit rows are kept
            // they belong to a surplus row and are dropped. Example: levels 2, 1, 2, 1, 2, 1, 0
            // with limit 1 and targetLevel 1 become 2, 1, others, 0.
            if (level > targetLevel) {
                if (kept < limit) {
                    ++i;
                }
                else {
                    // removeRow renumbers the rows, so i stays and now points at the next row.
                    this.removeRow(i);
                }
            }
            else if (level == targetLevel) {
                if (kept < limit) {
                    ++kept;
                    ++i;
                }
                else if (!othersDone) {
                    // the first surplus row becomes the "others" row
                    othersDone = true;
                    this.clearRow(i);
                    ++i;
                }
                else {
                    // The row's cells are folded into the row above before it is removed, so its
                    // values stay in the others row.
                    this.mergeRows(i);
                    this.removeRow(i);
                }
            }
            else {
                // A lower-level row ends the group.
                if (firstGroupOnly) {
                    break;
                }
                ++i;
                kept = 0;
                othersDone = false;
            }
        }
    }
    
    /**
     * Works like trimRows but without an others row: every surplus row at targetLevel, and every
     * deeper row once the limit is reached, is removed and its values are dropped. Example: levels
     * 2, 1, 2, 1, 0 with limit 1 and targetLevel 1 leave 2, 1, 0.
     */
    private void removeRows(final int targetLevel, final int limit, final int start, final boolean firstGroupOnly) {
        int kept = 0;
        boolean removed = false;
        int i = start;
        while (i < this.getRowHeaderCount()) {
            final int level = ((CellGrid)this.getRowHeader(i, false)).getLevel();
            if (level > targetLevel) {
                if (kept < limit) {
                    ++i;
                }
                else {
                    this.removeRow(i);
                    removed = true;
                }
            }
            else if (level == targetLevel) {
                if (kept < limit) {
                    ++kept;
                    ++i;
                }
                else {
                    this.removeRow(i);
                    removed = true;
                }
            }
            else {
                if (firstGroupOnly) {
                    break;
                }
                ++i;
                kept = 0;
            }
        }
    }
    
    /**
     * Moves the cells of row into the row above. A cell found only in row is moved and re-owned by
     * the row above. A cell found in both is attached to the existing one. Row 0 has nothing above
     * it and is left alone.
     */
    private void mergeRows(final int row) throws TotallerException {
        if (row == 0) {
            return;
        }
        this.grid.getDefinition();
        // list starts with one null slot per column and receives the cells of the row above, which
        // are cleared from it, so that setCells can install the merged set at the end.
        final List<Cell> list = new ArrayList<Cell>(this.getColumnHeaderCount());
        for (int i = 0; i < this.getColumnHeaderCount(); ++i) {
            list.add(null);
        }
        final CellGrid cellGrid = (CellGrid)this.getRowHeader(row - 1, false);
        final CellGrid source = (CellGrid)this.getRowHeader(row, false);
        // The row above must have exactly one slot per column.
        Assert.isTrue(cellGrid.getSize() == this.getColumnHeaderCount());
        for (int j = 0; j < cellGrid.getSize(); ++j) {
            list.set(j, cellGrid.getCellAt(j));
            cellGrid.clearCell(j);
        }
        for (int k = 0; k < source.getSize(); ++k) {
            final Cell cellAt = source.getCellAt(k);
            final Cell existing = list.get(k);
            if (existing == null && cellAt != null) {
                // The moved cell goes to its own index and is re-initialized with the row above as
                // its grid, after it is cleared from the source row.
                list.set(cellAt.getIndex(), cellAt);
                source.clearCell(k);
                cellAt.initialize(cellGrid, cellAt.getIndex());
            }
            if (existing != null && cellAt != null) {
                Assert.isTrue(!cellAt.isOwner());
                Assert.isTrue(!existing.isOwner());
                // When both rows hold a cell, neither may be an owner; the source cell is attached
                // to the existing one and stays in the source row, which trimRows removes next.
                existing.attach(cellAt);
            }
        }
        cellGrid.setCells(list);
    }
    
    /**
     * Turns a row into the others row: its group, start and end values are cleared and the others
     * flag is set, and its cells are not touched.
     */
    private void clearRow(final int row) {
        Assert.isTrue(row < this.getRowHeaderCount());
        final CellGrid cellGrid = (CellGrid)this.getRowHeader(row, false);
        cellGrid.setGroupValue((FieldValue)null);
        cellGrid.setStartValue(null);
        cellGrid.setEndValue(null);
        cellGrid.setOthers(true);
    }
    
    private void removeRow(final int row) {
        // After the removal every remaining row's index is reset to its position, which the loops
        // that remove at i rely on.
        Assert.isTrue(row < this.getRowHeaderCount());
        this.cellGrids.remove(row);
        for (int i = 0; i < this.getRowHeaderCount(); ++i) {
            ((CellGrid)this.getRowHeader(i, false)).setIndex(i);
        }
    }
    
    /**
     * Builds each missing cell of the row from the cells of rows exactly one level deeper directly
     * above it. The walk up stops at the first row of the same or a higher level. Row 0 has no
     * rows above and is skipped.
     */
    private void fillMissingCells(int row) throws TotallerException {
        final CellGrid cellGrid = (CellGrid)this.getRowHeader(row, false);
        if (row == 0) {
            return;
        }
        for (int lm = this.getColumnHeaderCount(), i = 0; i < lm; ++i) {
            // Only missing cells are built; existing cells are kept.
            if (cellGrid.findCell(i) == null) {
                Cell merged = null;
                for (int j = row; j > 0; --j) {
                    final CellGrid deeper = (CellGrid)this.getRowHeader(j - 1, false);
                    if (deeper.getLevel() <= cellGrid.getLevel()) {
                        break;
                    }
                    // Rows two or more levels deeper are passed over, and a deeper row with no
                    // cell in this column adds nothing.
                    if (deeper.getLevel() == cellGrid.getLevel() + 1) {
                        final Cell cell = deeper.findCell(i);
                        if (cell == null) {
                            continue;
                        }
                        if (merged == null) {
                            // The merged cell is created only when the first contributing cell is
                            // found, with the extra true argument.
                            merged = new SummaryCell(cellGrid, i, true);
                        }
                        merged.attach(cell);
                    }
                }
                // If no deeper row has a cell in this column, null is put. Example: for levels 2,
                // 2, 1 the level 1 row gets a cell attached to the cells of rows 0 and 1 in that
                // column.
                cellGrid.putCell(i, merged);
            }
        }
    }
    
    /**
     * Every cell made through this factory is a SummaryCell, which matches the casts to
     * SummaryCell elsewhere in this class.
     */
    protected Cell createCell(final CellGrid cellGrid, final int row) {
        return new SummaryCell(cellGrid, row);
    }
    
    /**
     * With ties, the count is applied group by group so that each group can be extended
     * separately. Without ties, the whole grid is passed once, with counters reset at each
     * lower-level row. A count of 0 or less without ties changes nothing.
     */
    private void applyRowCounts(final int level, final IndexPairList sortOrder, final int topCount, final boolean discardOthers, final boolean includeTies) throws TotallerException {
        if (includeTies) {
            Assert.isTrue(topCount > 0);
            this.addGroupColumns(level, sortOrder, topCount, discardOthers);
        }
        else if (topCount > 0) {
            if (discardOthers) {
                this.removeRows(level, topCount, 0, false);
            }
            else {
                this.trimRows(level, topCount, 0, false);
            }
        }
    }
    
    private void applyPercentages(final int level, final CrossTabReportObject crossTabReportObject, final IndexPairList sortOrder, final double percentage, final boolean discardOthers, final boolean includeTies) throws TotallerException {
        int groupStart = 0;
        int group = 0;
        // The first sort entry gives the direction, which becomes the FieldKind for
        // computePercentage, and the index of the summary field whose last-column values are
        // measured.
        final int direction = sortOrder.getDirection(0);
        final int fieldIndex = sortOrder.getFieldIndex(0);
        Assert.isTrue(fieldIndex >= 0);
        final SummaryField2 summaryField2 = (SummaryField2)crossTabReportObject.getObjectAt(fieldIndex);
        Assert.isTrue(summaryField2 != null);
        // As in addGroupColumns, each lower-level row closes a group that is limited from
        // groupStart, and the scan then resumes at the next group's first row.
        for (int i = 0; i < this.getRowHeaderCount(); ++i) {
            final CellGrid cellGrid = (CellGrid)this.getRowHeader(i, false);
            if (cellGrid.getLevel() < level) {
                if (cellGrid.getLevel() < level) {
                    int count = this.computePercentage(level, summaryField2, percentage, groupStart, FieldKind.fromInt(direction));
                    // With ties, the percentage count is extended over rows that compare equal to
                    // its last kept row.
                    if (includeTies) {
                        count = this.countMatchingCells(level, sortOrder, groupStart, count);
                    }
                    if (discardOthers) {
                        this.removeRows(level, count, groupStart, true);
                    }
                    else {
                        this.trimRows(level, count, groupStart, true);
                    }
                    i = (groupStart = this.findRowIndex(level, group));
                    ++group;
                }
            }
        }
    }
    
    /**
     * Returns how many rows at targetLevel of the group starting at start are needed for their
     * running share of the group total to reach percentage percent. The scan stops at the first
     * row with a lower level, and the last row of the grid is never included. Example: values 10,
     * 30, 60 with percentage = 50 give shares 10, 40, 100, so 3 is returned.
     */
    private int computePercentage(final int targetLevel, final SummaryField2 summaryField2, final double percentage, final int start, final FieldKind fieldKind) throws TotallerException {
        int count = 0;
        double share = 0.0;
        // end leaves out the last grid row and, once a lower-level row is met, marks the group end
        // for the second pass.
        int end = this.getRowHeaderCount() - 1;
        double total = 0.0;
        int rowCount = 0;
        int nullCount = 0;
        double reference = 0.0;
        boolean referenceFixed = false;
        for (int i = start; i < end; ++i) {
            final CellGrid cellGrid = (CellGrid)this.getRowHeader(i, false);
            final int level = cellGrid.getLevel();
            if (level < targetLevel) {
                end = i;
                break;
            }
            if (level <= targetLevel) {
                // Only rows at exactly targetLevel reach this point; a null value counts as 0 in
                // the total and is tallied in nullCount.
                final FieldValue lastValue = cellGrid.evaluateLast(summaryField2);
                double doubleValue = 0.0;
                boolean isNull = true;
                if (lastValue != null) {
                    Assert.isTrue(lastValue instanceof NumericValue);
                    isNull = false;
                    doubleValue = ((NumericValue)lastValue).getDouble();
                }
                // For kind 0 the reference value is the first non-null value. For kind 1 it is
                // updated until the first null row is met.
                if (!referenceFixed) {
                    if (!isNull) {
                        reference = doubleValue;
                        if (fieldKind.intValue() == 0) {
                            referenceFixed = true;
                        }
                    }
                    else if (fieldKind.intValue() == 1) {
                        referenceFixed = true;
                    }
                }
                total += doubleValue;
                ++rowCount;
                if (isNull) {
                    ++nullCount;
                }
            }
        }
        Assert.isTrue(nullCount <= rowCount);
        // shift negative values so that all percentages are non-negative
        if (reference < 0.0) {
            // Each non-null row is shifted up by -reference, so the reference value counts as zero.
            // Example: values -10, 20, 30 with kind 0 give a total of 40 + 10 * 3 = 70 and shares
            // 0, 42.9, 100.
            total -= reference * (rowCount - nullCount);
        }
        // A zero total, including a group with no rows, keeps 0 rows.
        if (total == 0.0) {
            return 0;
        }
        for (int j = start; j < end; ++j) {
            final CellGrid cellGrid = (CellGrid)this.getRowHeader(j, false);
            if (cellGrid.getLevel() == targetLevel) {
                final FieldValue lastValue = cellGrid.evaluateLast(summaryField2);
                double value = 0.0;
                final boolean isNull = lastValue == null;
                if (!isNull) {
                    Assert.isTrue(lastValue instanceof NumericValue);
                    value = ((NumericValue)lastValue).getDouble();
                }
                // Null rows add nothing here, since the total was shifted only for non-null rows.
                if (reference < 0.0 && !isNull) {
                    value -= reference;
                }
                share += value / total * 100.0;
                ++count;
                if (share >= percentage) {
                    return count;
                }
            }
        }
        // If the percentage is never reached, for example when it is above 100, every row of the
        // group is counted.
        return count;
    }
    
    /**
     * Returns the first row at level after the group-th row above level, or the row count if there
     * is none.
     */
    private int findRowIndex(final int level, final int group) {
        final int rowCount = this.getRowHeaderCount();
        int groupIndex = 0;
        for (int i = 0; i < rowCount; ++i) {
            // Lower-level rows count as group boundaries in grid order; if the group-th boundary
            // has no level row after it, the scan goes on and ends with the row count.
            if (((CellGrid)this.getRowHeader(i, false)).getLevel() < level) {
                if (groupIndex == group) {
                    for (int j = i + 1; j < rowCount; ++j) {
                        if (((CellGrid)this.getRowHeader(j, false)).getLevel() == level) {
                            return j;
                        }
                    }
                }
                ++groupIndex;
            }
        }
        return rowCount;
    }
    
    /**
     * Gathers the slot's start, end and display values and its total flag, the group definition
     * from its report object's format state, the field format and the document locale, and formats
     * them through computeCellValue.
     */
    protected FieldValue calculateCell(final FormulaSlot formulaSlot) {
        Object value = null;
        final ReportObject2 formatObject = formulaSlot.getReportObject(this.getContext());
        return computeCellValue(((GroupDefinition)formatObject.getFormatState()).getGroupNode(), formulaSlot.getValue(), formulaSlot.getEndValue(), formulaSlot.getDisplayValue(), formulaSlot.isTotal(), formatObject.getFieldObject().getFieldFormat(), ((ReportDefinitionView)this.getContext().getDocument()).getLocale());
    }
    
    /**
     * For group kind 3, the start value becomes the group index and the end value the group value.
     * Otherwise the group value is the display value, or the start value when there is none. The
     * display value, when present, is always the group name. Example: a kind other than 3 with
     * value 5 and no display value gives group value 5 and no name.
     */
    private static FieldValue computeCellValue(final ReportGroupDefinitions reportGroupDefinitions, final FieldValue value, final FieldValue endValue, final FieldValue displayValue, final boolean total, final FieldProperties fieldProperties, final Locale locale) {
        FieldValue groupNameValue = null;
        FieldValue groupIndexValue = null;
        FieldValue groupValue = null;
        if (reportGroupDefinitions.getGroupOptions().getKind().getValue() == 3) {
            if (value != null) {
                groupIndexValue = value;
            }
            if (endValue != null) {
                groupValue = endValue;
            }
        }
        else if (displayValue != null) {
            groupValue = displayValue;
        }
        else if (value != null) {
            groupValue = value;
        }
        if (displayValue != null) {
            groupNameValue = displayValue;
        }
        final NumberValue fromDouble = NumberValue.fromDouble(-1.0);
        // Total cells replace any group index with -1.
        if (total) {
            groupIndexValue = fromDouble;
        }
        return ValueFormatter.formatGroupName(groupIndexValue, groupValue, groupNameValue, reportGroupDefinitions, true, total, fieldProperties, locale);
    }
    
    /**
     * Only the pair (-1, -1) is rejected. One CellReference is made on first use and moved on
     * later calls, so every call returns the same object, and a caller holding an earlier result
     * sees it point at the new cell.
     */
    public com.dranetor.reports.totaller.TotalCellRange getCellRef(final int row, final int column) {
        if (row == -1 && column == -1) {
            throw new IllegalArgumentException();
        }
        if (this.cellRange == null) {
            this.cellRange = new CellReference(this, row, column);
        }
        else {
            this.cellRange.moveTo(row, column);
        }
        return this.cellRange;
    }
    
    /**
     * A summary whose operation is notApplicable yields null before the cell is checked, so it
     * needs no cell. Otherwise a missing cell, or any exception while reading the value, ends in a
     * FieldException with the same message.
     */
    public FieldValue getFieldValue(final FieldDefinition2 fieldDefinition2, final int row, final int column) throws FieldException {
        final Cell cell = this.findGridCell(row, column);
        if (fieldDefinition2.isSummary()) {
            Assert.isTrue(fieldDefinition2 instanceof SummaryField);
            if (((SummaryField)fieldDefinition2).getOperation() == SummaryOperation.notApplicable) {
                return null;
            }
        }
        if (cell == null) {
            throw new FieldException(TotallerResources.getFactory(), "Failed to find field definition in cell");
        }
        final SummaryCell summaryCell = (SummaryCell)cell;
        FieldValue value = null;
        try {
            value = summaryCell.getValue(fieldDefinition2);
        }
        catch (final Exception cause) {
            throw new FieldException(TotallerResources.getFactory(), "Failed to find field definition in cell", cause);
        }
        return value;
    }
    
    /**
     * row and column are ignored; the result depends only on index into the field summaries.
     */
    public FieldDefinition2 getFieldDefinition(final int row, final int column, final int index) {
        return ((FieldSummary)this.getFields().get(index)).getField();
    }
    
    public int getSummaryDepth() {
        return 2;
    }
    
    public int getSummaryCount() {
        return this.getFields().size();
    }
    
    /**
     * Counts row groupings in the crosstab definition, not grid rows; getColumnCount does the same
     * for column groupings.
     */
    public int getRowCount() {
        return this.getCrosstabDefinition().countRows();
    }
    
    public int getColumnCount() {
        return this.getCrosstabDefinition().countColumns();
    }
    
    /**
     * Both option lookups return null for any arguments.
     */
    public FieldValueSource.ValueRange getRowOptions(final int n, final int n2) {
        return null;
    }
    
    public FieldValueSource.ValueRange getColumnOptions(final int n, final int n2) {
        return null;
    }
}
