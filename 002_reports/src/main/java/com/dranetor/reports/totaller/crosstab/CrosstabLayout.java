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
    static final int MAX_INT16U = 65535;
    private TotalController grid;
    private int currentRow;
    private DetailLevel dataSource;
    private DataSource aggregator;
    
    /**
     * grid is not checked here and may be null until setGrid; buildGrid and finishBuild assert it.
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
    
    void addRowLabel(final int n, final FieldValue fieldValue, final FieldValue fieldValue2, final FieldValue fieldValue3, final boolean b, final String s, final String s2, final String s3) {
        final HeaderLabel label = new HeaderLabel(n, this.labels.size(), fieldValue, fieldValue2, fieldValue3);
        if (label != null) {
            label.setTotal(b);
            label.setLabel(s);
            label.setTooltip(s2);
            label.setValueText(s3);
        }
        this.labels.add(label);
    }
    
    void addColumnLabel(final int n, final FieldValue fieldValue, final FieldValue fieldValue2, final FieldValue fieldValue3, final boolean b, final String s, final String s2, final String s3) {
        final CellGrid cellGrid = new CellGrid(n, this.cellGrids.size(), fieldValue, fieldValue2, fieldValue3, this);
        if (cellGrid != null) {
            cellGrid.setTotal(b);
            cellGrid.setLabel(s);
            cellGrid.setTooltip(s2);
            cellGrid.setValueText(s3);
        }
        this.cellGrids.add(cellGrid);
    }

    /** Adds the header as the column header following the last one (at index), under parent (null at the root). */
    void addColumnHeaders(final HeaderInfo header, final FormulaSlot parent, final int index, final boolean total) {
        this.addRowLabel(header.getLevel(), (FieldValue)header.getStartValue(), (FieldValue)header.getEndValue(), null, total, header.getLabel(), header.getTooltip(), header.getValueText());
        if (parent != null) {
            parent.addChild(this.getColumnHeader(index + 1, false));
        }
    }
    
    /** Adds the header as the row header following the last one (at index), under parent (null at the root). */
    void addRowHeaders(final HeaderInfo header, final FormulaSlot parent, final int index, final boolean total) {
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
    
    protected int findRowFormula(final FormulaSlot formulaSlot, final int n) {
        return this.findRowFormula(formulaSlot, n, true);
    }
    
    protected int findColumnFormula(final FormulaSlot formulaSlot, final int n) {
        return this.findColumnFormula(formulaSlot, n, true);
    }
    
    DataSource getAggregator() {
        return this.aggregator;
    }
    
    public void buildGrid() throws TotallerException {
        Assert.isTrue(this.grid != null);
        final int startIndex = this.grid.getStartIndex();
        final int endIndex = this.grid.getEndIndex();
        // Row and column counts must fit in an unsigned 16-bit value.
        if (startIndex > 65535 || endIndex > 65535) {
            throw new TotallerException(TotallerResources.getFactory(), "numRows > MaxInt16u || numCols > MaxInt16u");
        }
        this.setDimensions(startIndex, endIndex);
        this.grid.apply(this);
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
        this.currentRow = this.getRowHeaderCount() - 1;
        Assert.isTrue(this.grid != null);
        this.grid.setLayout(this);
        if (this.getRowHeaderCount() >= 2) {
            this.fillMissingCells(this.getRowHeaderCount() - 2);
            this.fillMissingCells(this.getRowHeaderCount() - 1);
        }
    }
    
    /**
     * Rows are expected in ascending order. Moving on to a later row at a different level means
     * the previous row has all its deeper rows, so its missing cells can be filled.
     */
    void setCell(final int n, final int n2, final CellData data) throws TotallerException {
        if (n > this.currentRow && n >= 1 && this.getRowHeader(n, false).getLevel() != this.getRowHeader(n - 1, false).getLevel()) {
            this.fillMissingCells(this.currentRow);
        }
        this.currentRow = n;
        // A null cell still advances currentRow.
        if (data == null) {
            return;
        }
        final CellGrid cellGrid = (CellGrid)this.getRowHeader(n, false);
        Assert.isTrue(cellGrid != null);
        final SummaryCell summaryCell = new SummaryCell(cellGrid, n2);
        summaryCell.setData(data);
        cellGrid.putCell(n2, summaryCell);
    }
    
    void setGrid(final TotalController grid) {
        this.grid = grid;
    }
    
    TotalController getGrid() {
        return this.grid;
    }
    
    List getFields() {
        return this.dataSource.getFieldSummaries();
    }
    
    int getFieldCount() {
        return this.getFields().size();
    }
    
    private FieldSummary getField(final int n) {
        return (FieldSummary)this.getFields().get(n);
    }
    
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
    
    /**
     * Sorting and Top N trimming run before cells are finished, so the others rows built by
     * merging get finished with their merged contents. Running totals come last, over the final
     * rows.
     */
    void updateCells() throws TotallerException {
        final CrossTabReportObject definition = this.grid.getDefinition();
        for (int countRows = definition.countRows(), i = 0; i < countRows; ++i) {
            final ReportGroupDefinitions rowSummaryAt = definition.getRowSummaryAt(i);
            final IndexPairList sortOrder = rowSummaryAt.getSortOrder();
            if (sortOrder.size() != 0) {
                final boolean discardOthers = rowSummaryAt.getTopNOptions().isDiscardOtherGroups();
                final boolean includeTies = rowSummaryAt.getTopNOptions().isWithTies();
                final int topCount = rowSummaryAt.getTopNOptions().getTopNCount();
                // Row grouping i is level i + 1. A percentage is only applied when topCount is
                // zero.
                this.reorderColumns(i + 1, sortOrder);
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
        for (int j = 0; j < this.getRowHeaderCount(); ++j) {
            final CellGrid cellGrid = (CellGrid)this.getRowHeader(j, false);
            cellGrid.finishCells();
            cellGrid.finishTotals();
        }
        this.accumulateTotals();
    }
    
    /**
     * Direction 2 carries a running value right to left along each row. Direction 1 carries it
     * bottom to top down each column. Fields with any other direction get no accumulation.
     */
    private void accumulateTotals() throws TotallerException {
        double n = 0.0;
        for (int fieldCount = this.getFieldCount(), i = 0; i < fieldCount; ++i) {
            final FieldSummary field = this.getField(i);
            if (field.getField().getTotalOptions().getDirection() == 2) {
                for (int j = this.getRowHeaderCount() - 1; j >= 0; --j) {
                    double n2 = 0.0;
                    for (int k = this.getColumnHeaderCount() - 1; k >= 0; --k) {
                        final int level = this.getColumnHeader(k, false).getLevel();
                        n2 = ((SummaryCell)this.getGridCell(j, k)).accumulate(level, i, n2);
                    }
                }
            }
            else if (field.getField().getTotalOptions().getDirection() == 1) {
                for (int l = this.getColumnHeaderCount() - 1; l >= 0; --l) {
                    double n3 = 0.0;
                    for (int n4 = this.getRowHeaderCount() - 1; n4 >= 0; --n4) {
                        final int level = this.getRowHeader(n4, false).getLevel();
                        n3 = ((SummaryCell)this.getGridCell(n4, l)).accumulate(level, i, n3);
                    }
                }
            }
        }
    }
    
    public boolean isFirstRow(final int n) {
        return n == 0;
    }
    
    /**
     * Sorts the level-n rows of each group by their last-column cell and rebuilds cellGrids in the
     * new order. Rows at other levels keep their place relative to the rows they belong to.
     */
    private void reorderColumns(final int n, final IndexPairList sortOrder) throws TotallerException {
        if (n == 0) {
            return;
        }
        final List<Cell> list = new ArrayList<Cell>();
        int size = 0;
        for (int lh = this.getRowHeaderCount(), i = 0; i < lh; ++i) {
            final Cell cell = (Cell)this.getGridCell(i, this.getColumnHeaderCount() - 1);
            Assert.isTrue(!cell.isOwner());
            if (cell.getGridSize() <= n) {
                // A row above level n starts a new group, so later inserts only search past this
                // point.
                if (cell.getGridSize() < n) {
                    size = list.size();
                }
                else if (list.size() == size) {
                    list.add(cell);
                }
                else {
                    // binary search for the sorted position within the current group
                    int n2 = 0;
                    int size2 = list.size() - size;
                    final int n3 = 0;
                    int n4 = (n2 + size2) / 2;
                    while (n2 < size2) {
                        final Cell other = list.get(n4 + size);
                        Assert.isTrue(!other.isOwner());
                        if (((SummaryCell)cell).compare((SummaryCell)other, sortOrder) < 0) {
                            size2 = n4;
                        }
                        else {
                            // Equal cells move right, so tied rows keep their original relative
                            // order.
                            n2 = n4 + 1;
                        }
                        n4 = (n2 + size2) / 2;
                    }
                    list.add(n4 + size, cell);
                }
            }
        }
        // Rows directly above each sorted row, back to the first with getGridSize() <= n, travel
        // with it. Inserting each one at the same slot keeps their original top-to-bottom order; j
        // skips over them.
        for (int j = 0; j < list.size(); ++j) {
            int gridContext = list.get(j).getGridContext();
            for (int n6 = j; gridContext > 0; --gridContext) {
                final Cell cell2 = (Cell)this.getGridCell(gridContext - 1, this.getColumnHeaderCount() - 1);
                if (cell2.getGridSize() <= n) {
                    break;
                }
                list.add(n6, cell2);
                ++j;
            }
        }
        // Lower-level rows are put back in ascending order, so each lands at its original index.
        // This holds only because sorting moves rows within a group and never across one.
        for (int k = 0; k < this.getRowHeaderCount(); ++k) {
            if (((CellGrid)this.getRowHeader(k, false)).getLevel() < n) {
                final Cell cell3 = (Cell)this.getGridCell(k, this.getColumnHeaderCount() - 1);
                Assert.isTrue(!cell3.isOwner());
                list.add(k, cell3);
            }
        }
        Assert.isTrue(list.size() == this.getRowHeaderCount());
        final List<CellGrid> sorted = new ArrayList<CellGrid>(this.getRowHeaderCount());
        for (int rowCount = this.getRowHeaderCount(), m = 0; m < rowCount; ++m) {
            sorted.add(null);
        }
        for (int l4 = 0; l4 < this.getRowHeaderCount(); ++l4) {
            final Cell cell4 = list.get(l4);
            Assert.isTrue(!cell4.isOwner());
            final CellGrid grid = cell4.getGrid();
            sorted.set(l4, grid);
            // Row indexes must match list positions, because later passes address rows by index.
            grid.setIndex(l4);
        }
        this.cellGrids = sorted;
    }
    
    /**
     * Applies a tie-aware count to every group separately. Row indexes are looked up again after
     * each group, because removals shift every later row.
     */
    private void addGroupColumns(final int n, final IndexPairList sortOrder, final int n2, final boolean b) throws TotallerException {
        int n3 = n2;
        int n4 = 0;
        int n5 = 0;
        for (int i = 0; i < this.getRowHeaderCount(); ++i) {
            if (((CellGrid)this.getRowHeader(i, false)).getLevel() < n) {
                final int countMatchingCells = this.countMatchingCells(n, sortOrder, n4, n3);
                if (b) {
                    this.removeRows(n, countMatchingCells, n4, true);
                }
                else {
                    this.trimRows(n, countMatchingCells, n4, true);
                }
                i = (n4 = this.findRowIndex(n, n5));
                n3 = n2;
                ++n5;
            }
        }
    }
    
    /**
     * Extends a Top N count n3 so that level-n rows equal, under sortOrder, to the n3-th row are
     * kept too. Example: last-column values 9, 7, 7, 7, 5 with n3 = 2 give 4. Counting stops at
     * the first row with a lower level.
     */
    private int countMatchingCells(final int n, final IndexPairList sortOrder, final int n2, int n3) throws TotallerException {
        final int lh = this.getRowHeaderCount();
        if (lh < n3) {
            return n3;
        }
        int n4 = 0;
        Cell lastCell = null;
        final int n5 = n3;
        for (int i = n2; i < lh; ++i) {
            final CellGrid cellGrid = (CellGrid)this.getRowHeader(i, false);
            if (cellGrid.getLevel() < n) {
                return n3;
            }
            if (cellGrid.getLevel() <= n) {
                // rows tied with the last counted row are counted as well
                if (n4 == n3) {
                    final Cell cell = (Cell)this.getGridCell(i, this.getColumnHeaderCount() - 1);
                    Assert.isTrue(!cell.isOwner());
                    if (((SummaryCell)cell).compare((SummaryCell)lastCell, sortOrder) != 0) {
                        return n3;
                    }
                    ++n3;
                }
                ++n4;
                // Only the n3-th counted row is used as the tie reference, not each newly added
                // tie.
                if (n4 == n5) {
                    lastCell = (Cell)this.getGridCell(i, this.getColumnHeaderCount() - 1);
                    Assert.isTrue(!lastCell.isOwner());
                }
            }
        }
        return n3;
    }
    
    /**
     * Keeps the first n2 level-n rows of a group. The first surplus row is cleared into the others
     * row, and every later surplus row is merged into the row above and removed. By then that row
     * is always the others row, because deeper rows past the limit are removed. With b set, it
     * stops at the end of the first group. Otherwise counters reset at each lower-level row.
     */
    private void trimRows(final int n, final int n2, final int n3, final boolean b) throws TotallerException {
        int n4 = 0;
        boolean b2 = false;
        int i = n3;
        while (i < this.getRowHeaderCount()) {
            final int level = ((CellGrid)this.getRowHeader(i, false)).getLevel();
            if (level > n) {
                if (n4 < n2) {
                    ++i;
                }
                else {
                    this.removeRow(i);
                }
            }
            else if (level == n) {
                if (n4 < n2) {
                    ++n4;
                    ++i;
                }
                else if (!b2) {
                    // the first surplus row becomes the "others" row
                    b2 = true;
                    this.clearRow(i);
                    ++i;
                }
                else {
                    this.mergeRows(i);
                    this.removeRow(i);
                }
            }
            else {
                if (b) {
                    break;
                }
                ++i;
                n4 = 0;
                b2 = false;
            }
        }
    }
    
    /**
     * Same walk as trimRows, except that surplus rows and their deeper rows are dropped with no
     * others row.
     */
    private void removeRows(final int n, final int n2, final int n3, final boolean b) {
        int n4 = 0;
        boolean b2 = false;
        int i = n3;
        while (i < this.getRowHeaderCount()) {
            final int level = ((CellGrid)this.getRowHeader(i, false)).getLevel();
            if (level > n) {
                if (n4 < n2) {
                    ++i;
                }
                else {
                    this.removeRow(i);
                    b2 = true;
                }
            }
            else if (level == n) {
                if (n4 < n2) {
                    ++n4;
                    ++i;
                }
                else {
                    this.removeRow(i);
                    b2 = true;
                }
            }
            else {
                if (b) {
                    break;
                }
                ++i;
                n4 = 0;
            }
        }
    }
    
    /**
     * Moves row n's cells into row n - 1. A cell found only in row n is moved and re-owned by row
     * n - 1. A cell found in both is attached to the existing one. Row 0 has nothing above it and
     * is left alone.
     */
    private void mergeRows(final int n) throws TotallerException {
        if (n == 0) {
            return;
        }
        this.grid.getDefinition();
        final List<Cell> list = new ArrayList<Cell>(this.getColumnHeaderCount());
        for (int i = 0; i < this.getColumnHeaderCount(); ++i) {
            list.add(null);
        }
        final CellGrid cellGrid = (CellGrid)this.getRowHeader(n - 1, false);
        final CellGrid cellGrid2 = (CellGrid)this.getRowHeader(n, false);
        Assert.isTrue(cellGrid.getSize() == this.getColumnHeaderCount());
        for (int j = 0; j < cellGrid.getSize(); ++j) {
            list.set(j, cellGrid.getCellAt(j));
            cellGrid.clearCell(j);
        }
        for (int k = 0; k < cellGrid2.getSize(); ++k) {
            final Cell cellAt = cellGrid2.getCellAt(k);
            final Cell existing = list.get(k);
            if (existing == null && cellAt != null) {
                list.set(cellAt.getIndex(), cellAt);
                cellGrid2.clearCell(k);
                cellAt.initialize(cellGrid, cellAt.getIndex());
            }
            if (existing != null && cellAt != null) {
                Assert.isTrue(!cellAt.isOwner());
                Assert.isTrue(!existing.isOwner());
                existing.attach(cellAt);
            }
        }
        cellGrid.setCells(list);
    }
    
    private void clearRow(final int n) {
        Assert.isTrue(n < this.getRowHeaderCount());
        final CellGrid cellGrid = (CellGrid)this.getRowHeader(n, false);
        cellGrid.setGroupValue((FieldValue)null);
        cellGrid.setStartValue(null);
        cellGrid.setEndValue(null);
        cellGrid.setOthers(true);
    }
    
    private void removeRow(final int n) {
        Assert.isTrue(n < this.getRowHeaderCount());
        this.cellGrids.remove(n);
        for (int i = 0; i < this.getRowHeaderCount(); ++i) {
            ((CellGrid)this.getRowHeader(i, false)).setIndex(i);
        }
    }
    
    /**
     * Builds each missing cell of row n from the cells of rows exactly one level deeper directly
     * above it. The walk up stops at the first row of the same or a higher level. Row 0 has no
     * rows above and is skipped.
     */
    private void fillMissingCells(int n) throws TotallerException {
        final CellGrid cellGrid = (CellGrid)this.getRowHeader(n, false);
        if (n == 0) {
            return;
        }
        for (int lm = this.getColumnHeaderCount(), i = 0; i < lm; ++i) {
            if (cellGrid.findCell(i) == null) {
                Cell merged = null;
                for (int j = n; j > 0; --j) {
                    final CellGrid cellGrid2 = (CellGrid)this.getRowHeader(j - 1, false);
                    if (cellGrid2.getLevel() <= cellGrid.getLevel()) {
                        break;
                    }
                    if (cellGrid2.getLevel() == cellGrid.getLevel() + 1) {
                        final Cell cell = cellGrid2.findCell(i);
                        if (cell == null) {
                            continue;
                        }
                        if (merged == null) {
                            merged = new SummaryCell(cellGrid, i, true);
                        }
                        merged.attach(cell);
                    }
                }
                // A null is stored when no deeper row had a cell for this column.
                cellGrid.putCell(i, merged);
            }
        }
    }
    
    protected Cell createCell(final CellGrid cellGrid, final int n) {
        return new SummaryCell(cellGrid, n);
    }
    
    /**
     * Without ties a single pass over the whole grid trims every group. A count of zero or less
     * then changes nothing.
     */
    private void applyRowCounts(final int n, final IndexPairList sortOrder, final int n2, final boolean b, final boolean b2) throws TotallerException {
        if (b2) {
            Assert.isTrue(n2 > 0);
            this.addGroupColumns(n, sortOrder, n2, b);
        }
        else if (n2 > 0) {
            if (b) {
                this.removeRows(n, n2, 0, false);
            }
            else {
                this.trimRows(n, n2, 0, false);
            }
        }
    }
    
    /**
     * Uses only the first sort field and its direction to compute percentages.
     */
    private void applyPercentages(final int n, final CrossTabReportObject crossTabReportObject, final IndexPairList sortOrder, final double n2, final boolean b, final boolean b2) throws TotallerException {
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        final int direction = sortOrder.getDirection(0);
        final int fieldIndex = sortOrder.getFieldIndex(0);
        Assert.isTrue(fieldIndex >= 0);
        final SummaryField2 summaryField2 = (SummaryField2)crossTabReportObject.getObjectAt(fieldIndex);
        Assert.isTrue(summaryField2 != null);
        for (int i = 0; i < this.getRowHeaderCount(); ++i) {
            final CellGrid cellGrid = (CellGrid)this.getRowHeader(i, false);
            if (cellGrid.getLevel() < n) {
                if (cellGrid.getLevel() < n) {
                    int computePercentage = this.computePercentage(n, summaryField2, n2, n4, FieldKind.fromInt(direction));
                    if (b2) {
                        computePercentage = this.countMatchingCells(n, sortOrder, n4, computePercentage);
                    }
                    if (b) {
                        this.removeRows(n, computePercentage, n4, true);
                    }
                    else {
                        this.trimRows(n, computePercentage, n4, true);
                    }
                    i = (n4 = this.findRowIndex(n, n5));
                    ++n5;
                }
            }
        }
    }
    
    /**
     * Returns how many level-n rows of the group starting at n3 are needed for their running share
     * of the group total to reach n2 percent. The scan stops at the first row with a lower level,
     * and the last row of the grid is never included. Example: values 10, 30, 60 with n2 = 50 give
     * shares 10, 40, 100, so 3 is returned.
     */
    private int computePercentage(final int n, final SummaryField2 summaryField2, final double n2, final int n3, final FieldKind fieldKind) throws TotallerException {
        int n4 = 0;
        double n5 = 0.0;
        int n6 = this.getRowHeaderCount() - 1;
        double n7 = 0.0;
        int n8 = 0;
        int n9 = 0;
        double n10 = 0.0;
        boolean b = false;
        for (int i = n3; i < n6; ++i) {
            final CellGrid cellGrid = (CellGrid)this.getRowHeader(i, false);
            final int level = cellGrid.getLevel();
            if (level < n) {
                n6 = i;
                break;
            }
            if (level <= n) {
                final FieldValue evaluateLast = cellGrid.evaluateLast(summaryField2);
                double doubleValue = 0.0;
                boolean b2 = true;
                if (evaluateLast != null) {
                    Assert.isTrue(evaluateLast instanceof NumericValue);
                    b2 = false;
                    doubleValue = ((NumericValue)evaluateLast).getDouble();
                }
                // For kind 0 the reference value n10 is the first non-null value. For kind 1 it is
                // updated until the first null row is met.
                if (!b) {
                    if (!b2) {
                        n10 = doubleValue;
                        if (fieldKind.intValue() == 0) {
                            b = true;
                        }
                    }
                    else if (fieldKind.intValue() == 1) {
                        b = true;
                    }
                }
                n7 += doubleValue;
                ++n8;
                if (b2) {
                    ++n9;
                }
            }
        }
        Assert.isTrue(n9 <= n8);
        // shift negative values so that all percentages are non-negative
        if (n10 < 0.0) {
            // Each non-null row is shifted up by -n10, so the reference value counts as zero.
            // Example: values -10, 20, 30 with kind 0 give a total of 40 + 10 * 3 = 70 and shares
            // 0, 42.9, 100.
            n7 -= n10 * (n8 - n9);
        }
        // A zero total keeps no rows; trimRows then turns the first row of the group into the
        // others row.
        if (n7 == 0.0) {
            return 0;
        }
        for (int j = n3; j < n6; ++j) {
            final CellGrid cellGrid2 = (CellGrid)this.getRowHeader(j, false);
            if (cellGrid2.getLevel() == n) {
                final FieldValue evaluateLast2 = cellGrid2.evaluateLast(summaryField2);
                double n11 = 0.0;
                final boolean b3 = evaluateLast2 == null;
                if (!b3) {
                    Assert.isTrue(evaluateLast2 instanceof NumericValue);
                    n11 = ((NumericValue)evaluateLast2).getDouble();
                }
                // Null rows count as zero and are not shifted, matching how the total was built.
                if (n10 < 0.0 && !b3) {
                    n11 -= n10;
                }
                n5 += n11 / n7 * 100.0;
                ++n4;
                if (n5 >= n2) {
                    return n4;
                }
            }
        }
        return n4;
    }
    
    /**
     * Returns the first level-n row after the n2-th row above level n, or the row count if there
     * is none.
     */
    private int findRowIndex(final int n, final int n2) {
        final int lh = this.getRowHeaderCount();
        int n3 = 0;
        for (int i = 0; i < lh; ++i) {
            if (((CellGrid)this.getRowHeader(i, false)).getLevel() < n) {
                if (n3 == n2) {
                    for (int j = i + 1; j < lh; ++j) {
                        if (((CellGrid)this.getRowHeader(j, false)).getLevel() == n) {
                            return j;
                        }
                    }
                }
                ++n3;
            }
        }
        return lh;
    }
    
    protected FieldValue calculateCell(final FormulaSlot formulaSlot) {
        Object value = null;
        final ReportObject2 formatObject = formulaSlot.getReportObject(this.getContext());
        return computeCellValue(((GroupDefinition)formatObject.getFormatState()).getGroupNode(), formulaSlot.getValue(), formulaSlot.getEndValue(), formulaSlot.getDisplayValue(), formulaSlot.isTotal(), formatObject.getFieldObject().getFieldFormat(), ((ReportDefinitionView)this.getContext().getDocument()).getLocale());
    }
    
    private static FieldValue computeCellValue(final ReportGroupDefinitions reportGroupDefinitions, final FieldValue fieldValue, final FieldValue fieldValue2, final FieldValue fieldValue3, final boolean b, final FieldProperties fieldProperties, final Locale locale) {
        FieldValue fieldValue4 = null;
        FieldValue fieldValue5 = null;
        FieldValue fieldValue6 = null;
        // Kind 3 groups show a start and end value. Other groups prefer the display value over the
        // value.
        if (reportGroupDefinitions.getGroupOptions().getKind().getValue() == 3) {
            if (fieldValue != null) {
                fieldValue5 = fieldValue;
            }
            if (fieldValue2 != null) {
                fieldValue6 = fieldValue2;
            }
        }
        else if (fieldValue3 != null) {
            fieldValue6 = fieldValue3;
        }
        else if (fieldValue != null) {
            fieldValue6 = fieldValue;
        }
        if (fieldValue3 != null) {
            fieldValue4 = fieldValue3;
        }
        final NumberValue fromDouble = NumberValue.fromDouble(-1.0);
        // Total rows always pass -1 as the first value, replacing any start value.
        if (b) {
            fieldValue5 = fromDouble;
        }
        return ValueFormatter.formatGroupName(fieldValue5, fieldValue6, fieldValue4, reportGroupDefinitions, true, b, fieldProperties, locale);
    }
    
    /**
     * One CellReference is reused and moved on each call, so an earlier returned reference ends up
     * pointing at the latest position. (-1, -1) is rejected.
     */
    public com.dranetor.reports.totaller.TotalCellRange getCellRef(final int n, final int n2) {
        if (n == -1 && n2 == -1) {
            throw new IllegalArgumentException();
        }
        if (this.cellRange == null) {
            this.cellRange = new CellReference(this, n, n2);
        }
        else {
            this.cellRange.moveTo(n, n2);
        }
        return this.cellRange;
    }
    
    public FieldValue getFieldValue(final FieldDefinition2 fieldDefinition2, final int n, final int n2) throws FieldException {
        final Cell cell = this.findGridCell(n, n2);
        // Summaries whose operation is notApplicable return null, even when no cell exists.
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
    
    public FieldDefinition2 getFieldDefinition(final int n, final int n2, final int n3) {
        return ((FieldSummary)this.getFields().get(n3)).getField();
    }
    
    public int getSummaryDepth() {
        return 2;
    }
    
    public int getSummaryCount() {
        return this.getFields().size();
    }
    
    public int getRowCount() {
        return this.getCrosstabDefinition().countRows();
    }
    
    public int getColumnCount() {
        return this.getCrosstabDefinition().countColumns();
    }
    
    public FieldValueSource.ValueRange getRowOptions(final int n, final int n2) {
        return null;
    }
    
    public FieldValueSource.ValueRange getColumnOptions(final int n, final int n2) {
        return null;
    }
}
