/*
 * Lays out a cross-tab grid on a page. It decides which totaller columns and rows fit in the
 * available width and height, builds formatted cells and row and column bands for them, places row
 * and column header labels, adds grid lines, and records where a later fragment should resume
 * downward or sideways. layoutContent drives one fixed sequence: build the section, find the start
 * from any GridContinuation, measure the labels, makeCells, positionGrid, makeLabels,
 * formatSection, then recordContinuedState. The placement fields (xPos, gridWidth, gridHeight,
 * columnLimit, lastColumnLimit, horizontalBreak, breakWidth, rowCount, columnCount) are written by
 * makeCells and read by every later step, so that order matters. create picks the subclass, and
 * the protected exclusion hooks let subclasses hide more rows or columns.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.Coordinate;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataSet;
import com.dranetor.reports.dataengine.DataMode;
import com.dranetor.reports.dataengine.VisibilityState;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.reportdefinition.AxisKind;
import com.dranetor.reports.reportdefinition.AxisKind.AxisDirection;
import com.dranetor.reports.reportdefinition.CellDefinition;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.ElementPosition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.GroupDefinitions;
import com.dranetor.reports.reportdefinition.LineFormat;
import com.dranetor.reports.reportdefinition.ObjectFormat;
import com.dranetor.reports.reportdefinition.OlapGridObject;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.dranetor.reports.reportdefinition.ReportField;
import com.dranetor.reports.reportdefinition.TextObject2;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.TotalCell;
import com.dranetor.reports.totaller.TotalGroupCell;
import com.dranetor.reports.totaller.TotallerException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The fields below are set during layoutContent and are not reset here. The cell area is filled
 * column by column, and the first placed column also fixes how many rows the fragment takes.
 */
abstract class GridObjectFormatter extends SectionFormatterBase
{
    private static final Logger logger = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.gridobject");
    /**
     * Cast of the report object given to the constructor. It supplies sizes, line widths, group
     * formats and label options to every layout step.
     */
    private final CrossTabBase gridDefinition;
    /**
     * Cell range the grid section is created and initialized with.
     */
    private final CellRange gridContext;
    private final DataSet dataSource;
    /**
     * Source of row and column groups and cells. Row and column numbers in this class are totaller
     * numbers, unless they are called indices into the section's own bands.
     */
    protected final CrossTabCursor totaller;
    /**
     * Formats fields and text objects into page content, and judges conditional visibility in
     * shouldSuppress.
     */
    protected final FormatContext cellFormatter;
    /**
     * Section built by layoutContent. It is null until then, and every later step writes bands,
     * cells, labels and lines into it.
     */
    private GroupSection gridObject = null;
    /**
     * Decided once per layout by shouldShowRowLabels. It drives the label width in
     * computeLabelSize and layoutCells, and whether makeLabels builds row labels.
     */
    private boolean hasRowLabels = false;
    private boolean keepColumnsTogether = false;
    /**
     * Becomes true once the first placed column has gone through its rows. From then on
     * tryPlaceRow accepts every row and rowCount stays fixed, so later columns reuse the rows the
     * first column fitted.
     */
    private boolean gridSized = false;
    /**
     * False until a column is placed normally. While it is false, an over-wide column may widen
     * columnLimit or be split instead of ending the row of columns.
     */
    private boolean cellPlaced = false;
    /**
     * Running left edge for the next column, including the x offset and the row label width. It
     * advances by a column's full width even when that column is split.
     */
    private int xPos = 0;
    /**
     * Width so far: row labels plus placed columns with their gaps. A split column adds only its
     * visible part, and the x offset is not included.
     */
    private int gridWidth = 0;
    /**
     * Height so far: column label height plus fitted rows with their gaps. makeCells swaps the
     * last gap for the bottom padding at the end.
     */
    private int gridHeight = 0;
    /**
     * Right edge a column must fit within. It may be clamped to the available width.
     */
    private int columnLimit = 0;
    /**
     * Limit before clamping. It is one page width at first, or a whole multiple of the page width
     * after extendColumnLimit, and is compared with columnLimit to tell whether a clamp took
     * place.
     */
    private int lastColumnLimit = 0;
    /**
     * Starts as the totaller column count and is cut to the index of the first column refused.
     * recordContinuedState compares it with the totaller to decide on a horizontal continuation.
     */
    private int columnCount = 0;
    /**
     * Starts as the totaller row count and is cut to the first row that did not fit the height. A
     * vertical continuation is recorded when it ends below the totaller count.
     */
    private int rowCount = 0;
    /**
     * Set when a column was split at columnLimit. tryPlaceColumn then refuses every further
     * column.
     */
    private boolean horizontalBreak = false;
    /**
     * Visible part of the split column, columnLimit minus xPos at the split. It is negative when
     * xPos already lay past the limit.
     */
    private int breakWidth = 0;
    /**
     * Line widths read from the definition at the start of makeCells. Gaps sit between bands and
     * paddings at the right and bottom edges. Fit tests reserve the larger of gap and padding.
     */
    private int horizontalGap = 0;
    private int rightPadding = 0;
    private int verticalGap = 0;
    private int bottomPadding = 0;
    /**
     * Created on first use by getFormatOptions, then reused for every format call of this
     * formatter.
     */
    private FormatState formatOptions = null;
    /**
     * A single helper, reset each time getStateHelper hands it out again.
     */
    private PageFormatOptions stateHelper = null;
    /**
     * Formatted contents of repeated, cacheable cells, keyed by their CellDefinition. It may come
     * from the caller, and is created lazily when null; entries go into the passed map itself.
     */
    private Map cellFormats;

    /**
     * Stores collaborators only; layout starts in layoutContent. The report object must be a
     * CrossTabBase or the cast fails.
     */
    protected GridObjectFormatter(ReportObject reportObject, CellRange gridContext, DataSet dataSource, FormatState formatState, FormatContext cellFormatter, CrossTabCursor totaller, Map cellFormats) {
        super(formatState);
        this.gridDefinition = (CrossTabBase)reportObject;
        this.gridContext = gridContext;
        this.dataSource = dataSource;
        this.cellFormatter = cellFormatter;
        this.totaller = totaller;
        this.cellFormats = cellFormats;
    }

    /**
     * Picks the subclass from the report object's type. CrossTabReportObject gets
     * TableObjectFormatter, OlapGridObject gets OlapGridFormatter, and any other type throws
     * IllegalArgumentException.
     */
    public static GridObjectFormatter create(ReportObject reportObject, CellRange gridContext, DataSet dataSource, FormatState formatState, FormatContext cellFormatter, CrossTabCursor totaller, Map cellFormats) {
        if (reportObject instanceof CrossTabReportObject) {
            return new TableObjectFormatter(reportObject, gridContext, dataSource, formatState, cellFormatter, totaller, cellFormats);
        } else if (reportObject instanceof OlapGridObject) {
            return new OlapGridFormatter(reportObject, gridContext, dataSource, formatState, cellFormatter, totaller, cellFormats);
        } else {
            throw new IllegalArgumentException();
        }
    }

    protected CrossTabBase getGridDefinition() {
        return this.gridDefinition;
    }

    /**
     * True when the object before this one is a GridContinuation, meaning this run carries on a
     * grid begun in an earlier fragment.
     */
    private boolean isNested() {
        return this.options.previousObject instanceof GridContinuation;
    }

    /**
     * A first fragment and a vertical continuation show row labels. A horizontal continuation
     * shows them only when the definition repeats row labels.
     */
    private boolean shouldShowRowLabels() {
        if (!this.isNested()) {
            return true;
        } else {
            GridContinuation continuation = null;
            if (this.isNested()) {
                continuation = (GridContinuation)this.options.previousObject;
            }

            if (continuation != null && !continuation.isHorizontalContinuation()) {
                return true;
            } else if (this.gridDefinition.repeatsRowLabels()) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Runs the whole layout. Each step relies on state the previous one left in the fields, so the
     * order below must be kept.
     */
    protected void layoutContent() throws FormatterException {
        // The section is built from the parent and previous objects and initialized before
        // anything is placed, because every later step adds bands, cells and labels to it.
        this.gridObject = (GroupSection)FormattedReportObject.create(this.options.parentObject, this.options.previousObject, this.gridDefinition, this.gridContext, DataMode.DEFAULT);
        this.gridObject.initialize(this.gridContext, this.options.minimal, this.options.renderMode, this.options.getFormatterContext());
        CommonUtil.Assert.check(this.totaller != null && !this.gridObject.isSuppressed() || !this.cellFormatter.isNullValueGrid(), "Suppressed grid objects or null value grids should not be formatted");
        // Resumes from any GridContinuation and skips hidden rows and columns. Either coordinate
        // is -1 when nothing visible remains.
        ElementPosition startPosition = this.computeStartPosition();
        int startColumn = startPosition.getColumn();
        int startRow = startPosition.getRow();
        this.hasRowLabels = this.shouldShowRowLabels();
        int xOffset = 0;

        // Only a first fragment starts at the section's x origin; a nested fragment starts at x
        // offset 0.
        if (!this.isNested()) {
            xOffset += this.gridObject.getOrigin().x;
        }

        // Cells start below the section's y origin on every fragment.
        int yOffset = this.gridObject.getOrigin().y;
        TwipSize labelSize = this.computeLabelSize(this.hasRowLabels, yOffset);
        // Null means the column labels do not fit below yOffset away from the page top. The grid
        // takes zero size and noFit is set so the caller can move it.
        if (labelSize == null) {
            this.gridObject.setSize(TwipSize.ZERO_SIZE);
            this.noFit = true;
        } else if (startColumn >= 0 && startRow >= 0) {
            this.makeCells(startColumn, startRow, xOffset, yOffset, labelSize);
            // makeCells sets noFit when even the first cell does not fit.
            if (this.noFit) {
                this.gridObject.setSize(TwipSize.ZERO_SIZE);
            } else {
                // positionGrid needs xPos and gridHeight from makeCells, label layout needs the
                // positioned bands, and formatSection draws lines around the finished labels.
                // Minimal mode skips the line drawing.
                this.positionGrid(labelSize, xOffset);
                this.makeLabels();
                this.gridObject.setSize(new TwipSize(this.gridWidth, this.gridHeight));
                this.gridObject.setHasRowLabels(this.hasRowLabels);
                if (!this.options.minimal) {
                    this.formatSection(this.gridObject);
                }

                // Runs last, after rowCount, columnCount and the split state are final.
                this.recordContinuedState(startRow, startColumn);
            }
        }
    }

    protected FormattedPage getLayout() {
        return this.gridObject;
    }

    protected FormattedObject getGridObject() {
        return this.gridObject;
    }

    /**
     * Factory for a new, empty cell in the section; subclasses may override it.
     */
    protected FormattedCell createCell(CellDefinition cellDefinition) {
        return new FormattedCell((GroupSection)this.getGridObject(), cellDefinition);
    }

    /**
     * Wraps cached content in a new cell. The content is cast to FormattedElement, so cached
     * entries must be of that kind.
     */
    protected FormattedCell createCellFromFormat(FormattedPage content) {
        return new FormattedCell((GroupSection)this.getGridObject(), (FormattedElement)content);
    }

    /**
     * Row group formats give a row band and column group formats give a column band. Any other
     * format yields null, which placeCell rejects by assertion.
     */
    protected GridBand createLabel(GroupSection grid, ReportObject2 groupFormat, int index) {
        if (groupFormat.isRowGroup()) {
            return new GroupHeaderAreaFormatter(grid, groupFormat, index);
        } else {
            return groupFormat.isColumnGroup() ? new GroupFooterAreaFormatter(grid, groupFormat, index) : null;
        }
    }

    /**
     * The previous object wins when it is a GridContinuation; otherwise the parent is used if it
     * is one. Returns null when neither is.
     */
    private GridContinuation getGridNode() {
        GridContinuation continuation = null;
        if (this.isNested()) {
            continuation = (GridContinuation)this.options.previousObject;
        } else if (this.options.parentObject instanceof GridContinuation) {
            continuation = (GridContinuation)this.options.parentObject;
        }

        return continuation;
    }

    /**
     * Resumes at the continuation's start row and column, or at 0,0, then moves each one forward
     * past hidden entries. The result is built as (row, column).
     */
    private ElementPosition computeStartPosition() throws FormatterException {
        int startColumn = 0;
        int startRow = 0;
        GridContinuation continuation = this.getGridNode();
        if (continuation != null) {
            startColumn = continuation.getStartColumn();
            startRow = continuation.getStartRow();
        }

        // Requires the start to lie inside the totaller, so the totaller must have at least one
        // row and one column.
        CommonUtil.Assert.check(startRow < this.totaller.getRowCount() && startColumn < this.totaller.getColumnCount(), "Start row/column number not valid");
        int column = this.findNextVisibleColumn(startColumn);
        int row = this.findNextVisibleRow(startRow);
        return new ElementPosition(row, column);
    }

    /**
     * Decides whether the next column can go on this fragment, possibly widening the limit or
     * splitting the column. Example: gap 10, right padding 20, xPos 1000, limit 1600. A 500-wide
     * column needs 1520 and is placed, leaving xPos at 1510. The next 500-wide column needs 2030,
     * so without keepColumnsTogether it is split with breakWidth 1600 - 1510 = 90.
     */
    private boolean tryPlaceColumn(TotalGroupCell columnGroup) {
        // After a split, no further column is accepted; makeCells ends its column loop on this
        // false.
        if (this.horizontalBreak) {
            return false;
        } else {
            // The larger of gap and right padding is kept free, so a closing right edge still
            // fits.
            int padding = Math.max(this.horizontalGap, this.rightPadding);
            int width = columnGroup.getGroupFormat(this.gridDefinition).getSize().getWidth();
            if (this.xPos + width + padding <= this.columnLimit) {
                return this.placeColumn(width);
            } else if (!this.cellPlaced) {
                // Only possible when columnLimit was cut to one page width, which happens with
                // keepColumnsTogether.
                if (this.columnLimit < this.options.getAvailableWidth()) {
                    CommonUtil.Assert.check(this.lastColumnLimit == this.columnLimit);
                    int requiredWidth = this.xPos + width + padding;
                    // Example: page width 12000, available width 36000, required 15000.
                    // extendColumnLimit raises the limit to 24000 and the column is placed whole.
                    if (requiredWidth <= this.options.getAvailableWidth()) {
                        this.extendColumnLimit(requiredWidth);
                        return this.placeColumn(width);
                    }

                    // The column does not fit even the full available width, so it is split at
                    // that width.
                    this.columnLimit = this.options.getAvailableWidth();
                }

                return this.placeColumnWithBreak(width);
            } else if (this.keepColumnsTogether && this.xPos + width + padding > this.lastColumnLimit) {
                this.gridWidth += this.columnLimit - (this.xPos - this.horizontalGap + this.rightPadding);
                return false;
            } else {
                // Otherwise the column is split at the limit.
                return this.placeColumnWithBreak(width);
            }
        }
    }

    /**
     * The trailing gap of the last column is swapped for the right padding at the end of
     * makeCells.
     */
    private boolean placeColumn(int width) {
        this.xPos += width + this.horizontalGap;
        this.gridWidth += width + this.horizontalGap;
        this.cellPlaced = true;
        return true;
    }

    /**
     * Tested with the plain gap rather than the padding, so a column that fits this way is placed
     * normally.
     */
    private boolean placeColumnWithBreak(int width) {
        if (this.xPos + width + this.horizontalGap > this.columnLimit) {
            // Visible width at the limit. xPos still advances by the whole column, so positionGrid
            // measures the full cell area, while gridWidth grows only by the visible part.
            this.breakWidth = this.columnLimit - this.xPos;
            this.horizontalBreak = true;
            this.xPos += width + this.horizontalGap;
            this.gridWidth += this.breakWidth;
            return true;
        } else {
            return this.placeColumn(width);
        }
    }

    /**
     * Raises columnLimit in whole page widths until requiredWidth fits, records that as
     * lastColumnLimit, then clamps columnLimit to the available width. Example: limit 12000, page
     * 12000, required 15000 gives 24000 for both when 36000 is available.
     */
    private void extendColumnLimit(int requiredWidth) {
        // The caller guarantees the limit has not been clamped yet.
        CommonUtil.Assert.check(this.lastColumnLimit == this.columnLimit);

        while (requiredWidth > this.columnLimit) {
            this.columnLimit += this.gridDefinition.getPageSettings().getPageWidth();
        }

        this.lastColumnLimit = this.columnLimit;
        if (this.columnLimit > this.options.getAvailableWidth()) {
            this.columnLimit = this.options.getAvailableWidth();
        }

        CommonUtil.Assert.check(requiredWidth <= this.columnLimit);
    }

    /**
     * Height fit test, used only while the first placed column sizes the grid. Example: available
     * 5000, gridHeight 4500, row 400, gap 10, no bottom padding. The row needs 4910 against a
     * limit of 4980, so it fits and gridHeight becomes 4910. A next 400-high row would need 5320
     * and fails.
     */
    private boolean tryPlaceRow(int availableHeight, CellDefinition cellDefinition) {
        // Rows were fixed by the first column, so later columns place every row below rowCount.
        if (this.gridSized) {
            return true;
        } else {
            int padding = Math.max(this.verticalGap, this.bottomPadding);
            int height = cellDefinition.getSize().getHeight();
            int requiredHeight = this.gridHeight + (height + padding);
            int reserve = 0;
            // Without a bottom edge line, 20 units are held back from the available height.
            if (this.bottomPadding == 0) {
                reserve = 20;
            }

            if (requiredHeight > availableHeight - reserve) {
                return false;
            } else {
                // Adds the gap, not the padding; makeCells swaps the last gap for the bottom
                // padding.
                this.gridHeight += height + this.verticalGap;
                return true;
            }
        }
    }

    /**
     * Returns the horizontal limit makeCells starts with: the full available width, or at most one
     * page width when columns are kept together.
     */
    private int getAvailableHeight() {
        if (!this.keepColumnsTogether) {
            return this.options.getAvailableWidth();
        } else {
            return Math.min(this.options.pageWidth, this.options.getAvailableWidth());
        }
    }

    /**
     * Fills the cell area column by column. The first placed column walks the rows and fits them
     * against the available height, which fixes rowCount; each later column places the same rows.
     * Band indices passed to placeCell are compacted past hidden entries: with startRow 0 and row
     * 2 hidden, row 3 goes to band 2.
     */
    private void makeCells(int startColumn, int startRow, int xOffset, int yOffset, TwipSize labelSize) throws FormatterException {
        // gridWidth and xPos both start after the row labels, but only xPos adds xOffset.
        // gridHeight starts below the column labels.
        this.gridWidth = labelSize.getWidth();
        if (!this.gridSized) {
            this.gridHeight = labelSize.getHeight();
        }

        this.xPos = xOffset + labelSize.getWidth();
        this.keepColumnsTogether = this.gridDefinition.isKeepColumnsTogether();
        this.horizontalGap = this.gridDefinition.getLineWidth(AxisDirection.COLUMN_SEPARATOR);
        this.rightPadding = this.gridDefinition.getLineWidth(AxisDirection.RIGHT_EDGE);
        this.verticalGap = this.gridDefinition.getLineWidth(AxisDirection.ROW_SEPARATOR);
        this.bottomPadding = this.gridDefinition.getLineWidth(AxisDirection.BOTTOM_EDGE);
        if (!this.gridSized) {
            this.rowCount = this.totaller.getRowCount();
        }

        this.columnCount = this.totaller.getColumnCount();
        // Height left below yOffset for the column labels and rows.
        int availableHeight = this.options.getAvailableHeight() - yOffset;
        // The width limit starts at the available width (one page width when columns are kept
        // together), and the unclamped limit starts at one page width.
        this.columnLimit = this.getAvailableHeight();
        this.lastColumnLimit = this.options.pageWidth;
        // Counts hidden columns before the current one across the whole loop, while skippedRows
        // restarts for each column.
        int skippedColumns = 0;

        for (int column = startColumn; column < this.columnCount; ++column) {
            TotalGroupCell columnGroup = this.totaller.getColumn(column, true);
            // Once a split has happened, the next column, hidden or not, goes to tryPlaceColumn,
            // which refuses it and ends the loop. columnCount therefore ends one past the split
            // column.
            if (this.horizontalBreak || !columnGroup.isHidden() && !this.isColumnHidden(column)) {
                if (!this.tryPlaceColumn(columnGroup)) {
                    // Columns from this index on go to a horizontal continuation.
                    this.columnCount = column;
                    break;
                }

                int skippedRows = 0;

                for (int row = startRow; row < this.rowCount; ++row) {
                    if (!this.totaller.getRow(row, true).isHidden() && !this.isRowHidden(row)) {
                        TotalCell cell = this.totaller.getCell(row, column);
                        int rowLevel = cell.getRowLevel();
                        int columnLevel = cell.getColumnLevel();
                        CellDefinition cellDefinition = this.gridDefinition.getCell(rowLevel, columnLevel);
                        // A row that does not fit cuts rowCount to its index. That ends this inner
                        // loop and caps the rows of every later column.
                        if (!this.tryPlaceRow(availableHeight, cellDefinition)) {
                            this.rowCount = row;
                            // Not even the first cell fits. yOffset is expected to be 0 here. At
                            // the page top this throws GridRowTooLarge; elsewhere noFit asks the
                            // caller to place the grid later.
                            if (row == startRow && column == startColumn) {
                                CommonUtil.Assert.check(yOffset == 0);
                                if (this.options.isAtPageTop()) {
                                    logger.error("Grid Row Too Large in makeCells");
                                    throw new FormatterException(FormatterResources.getFactory(), "GridRowTooLarge");
                                }

                                this.noFit = true;
                                return;
                            }
                        } else {
                            FormattedCell formattedCell = null;
                            // Minimal mode builds no cell content but still calls placeCell, so
                            // the bands and their sizes exist.
                            if (!this.options.minimal) {
                                formattedCell = this.createFormattedCell(cellDefinition, cell.isRepeated(), row, column);
                            }

                            this.placeCell(row - startRow - skippedRows, column - startColumn - skippedColumns, formattedCell, cell, row, column);
                        }
                    } else {
                        ++skippedRows;
                    }
                }

                if (!this.gridSized) {
                    this.gridSized = true;
                }
            } else {
                ++skippedColumns;
            }
        }

        // Swaps the trailing row gap for the bottom padding. Example: label height 300, three rows
        // of 400 with gap 10, bottom padding 20: 300 + 3 × 410 = 1530 becomes 1540.
        this.gridHeight = this.gridHeight - this.verticalGap + this.bottomPadding;
        // A split already ended the width at the limit with no trailing gap, so only an unsplit
        // row of columns is adjusted.
        if (!this.horizontalBreak) {
            this.gridWidth = this.gridWidth - this.horizontalGap + this.rightPadding;
        }

    }

    /**
     * Row label width counts only when row labels are shown. Column labels must end strictly above
     * the available height. At the page top with no y offset this throws GridLabelTooLarge;
     * elsewhere null tells layoutContent the grid does not fit here.
     */
    private TwipSize computeLabelSize(boolean withRowLabels, int yOffset) throws FormatterException {
        int rowLabelWidth;
        if (withRowLabels) {
            rowLabelWidth = this.gridDefinition.getRowLabelWidth();
        } else {
            rowLabelWidth = 0;
        }

        int columnLabelHeight = this.gridDefinition.getColumnLabelHeight();
        if (columnLabelHeight + yOffset >= this.options.getAvailableHeight()) {
            if (this.options.isAtPageTop() && yOffset == 0) {
                logger.error("Grid Label Too Large in checkLabelSize");
                throw new FormatterException(FormatterResources.getFactory(), "GridLabelTooLarge");
            } else {
                return null;
            }
        } else {
            return new TwipSize(rowLabelWidth, columnLabelHeight);
        }
    }

    /**
     * Builds one cell's content. A repeated, cacheable definition reuses earlier content from
     * cellFormats. Otherwise each field of the definition that is not suppressed is formatted
     * against the cell's range and offset to its field position. The cell takes the definition's
     * size, and a freshly built repeated, cacheable cell is cached for the next repeat.
     */
    private FormattedCell createFormattedCell(CellDefinition cellDefinition, boolean repeated, int row, int column) throws FormatterException {
        if (repeated && cellDefinition.isCacheable()) {
            FormattedPage cachedContent = this.getCachedFormat(cellDefinition);
            if (cachedContent != null) {
                FormattedCell cachedCell = this.createCellFromFormat(cachedContent);
                cachedCell.setSize(cellDefinition.getSize());
                return cachedCell;
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug((new StringBuffer()).append("creating formatted cell, row: ").append(row).append(" col: ").append(column).toString());
        }

        FormattedCell formattedCell = this.createCell(cellDefinition);
        TotalGroupCell rowGroup = this.totaller.getRow(row, true);
        TotalGroupCell columnGroup = this.totaller.getColumn(column, true);
        // Range keyed by the indices of the row and column groups that own this cell.
        CellRange cellRange = this.totaller.getCellRange(rowGroup.getIndex(), columnGroup.getIndex());
        int fieldCount = cellDefinition.getFieldCount();

        for (int i = 0; i < fieldCount; ++i) {
            // The helper is reset for every field, while the format state object is shared.
            PageFormatOptions helper = this.getStateHelper();
            FieldObject field = cellDefinition.getField(i);
            if (!shouldSuppress(field, cellRange, this.options.showAllFields, this.cellFormatter)) {
                FormatState formatState = this.getFormatOptions();
                FormattedPage content = this.cellFormatter.formatObject(field, cellRange, formatState, helper);
                // A field that formats to nothing adds no content.
                if (content != null) {
                    formattedCell.addContent(content);
                    formattedCell.setContentOffset(content, cellDefinition.getFieldPosition(field));
                }
            }
        }

        formattedCell.setSize(cellDefinition.getSize());
        if (repeated && cellDefinition.isCacheable()) {
            this.cacheFormat(cellDefinition, formattedCell.getContent());
        }

        return formattedCell;
    }

    /**
     * Null when nothing is cached yet or the definition has no entry.
     */
    private FormattedPage getCachedFormat(CellDefinition cellDefinition) {
        return this.cellFormats != null ? (FormattedPage)this.cellFormats.get(cellDefinition) : null;
    }

    /**
     * Creates the map on first use; a later call for the same definition replaces the entry.
     */
    private void cacheFormat(CellDefinition cellDefinition, FormattedPage content) {
        if (this.cellFormats == null) {
            this.cellFormats = new HashMap();
        }

        this.cellFormats.put(cellDefinition, content);
    }

    /**
     * Decides whether an object is left out of a cell or label, in this order. showAllFields keeps
     * every field object; NEVER visibility hides; CONDITIONAL hides when the format context says
     * the object cannot be formatted for the range. Anything left is hidden when it has no content
     * there.
     */
    static boolean shouldSuppress(ReportObject reportObject, CellRange cellRange, boolean showAllFields, FormatContext formatContext) throws FormatterException {
        if (showAllFields && reportObject instanceof FieldObject) {
            return false;
        } else {
            VisibilityState visibility = VisibilityState.forReportObject(reportObject);
            if (visibility == VisibilityState.NEVER) {
                return true;
            } else if (visibility == VisibilityState.CONDITIONAL && !formatContext.checkFormattable(reportObject, cellRange)) {
                return true;
            } else {
                return SectionObjectFormatter.hasNoContent(cellRange, reportObject);
            }
        }
    }

    /**
     * Attaches a cell to its row and column bands, creating a band the first time its compacted
     * index is reached. The first column visits rows in order, so row bands are appended in order;
     * a column band is created with its first cell. Bands carry the totaller row or column number,
     * which getCellTotaller later reads back.
     */
    private void placeCell(int rowIndex, int columnIndex, FormattedCell formattedCell, TotalCell cell, int row, int column) {
        // Minimal mode passes only the totaller cell; otherwise a formatted cell is required.
        if (this.options.minimal) {
            CommonUtil.Assert.check(cell != null && formattedCell == null);
        } else {
            CommonUtil.Assert.check(formattedCell != null);
        }

        GroupHeaderAreaFormatter gridRow = null;
        GroupFooterAreaFormatter gridColumn = null;
        if (rowIndex < this.gridObject.getRowCount()) {
            gridRow = this.gridObject.getRow(rowIndex);
            CommonUtil.Assert.check(gridRow != null);
        }

        if (columnIndex < this.gridObject.getColumnCount()) {
            gridColumn = this.gridObject.getColumn(columnIndex);
            CommonUtil.Assert.check(gridColumn != null);
        }

        if (gridRow == null) {
            ReportField rowFormat = this.gridDefinition.getRowGroupFormat(cell.getRowLevel());
            CommonUtil.Assert.check(rowFormat != null);
            gridRow = (GroupHeaderAreaFormatter)this.createLabel(this.gridObject, rowFormat, row);
            CommonUtil.Assert.check(gridRow != null);
            this.gridObject.addRow(gridRow);
            // The first cell of a band sets the band's cell size from the definition for that
            // cell's row and column levels.
            gridRow.setCellSize(this.gridDefinition.getCell(cell.getRowLevel(), cell.getColumnLevel()).getSize());
        }

        if (gridColumn == null) {
            ObjectFormat columnFormat = this.gridDefinition.getColumnGroupFormat(cell.getColumnLevel());
            CommonUtil.Assert.check(columnFormat != null);
            gridColumn = (GroupFooterAreaFormatter)this.createLabel(this.gridObject, columnFormat, column);
            CommonUtil.Assert.check(gridColumn != null);
            this.gridObject.addColumn(gridColumn);
            gridColumn.setCellSize(this.gridDefinition.getCell(cell.getRowLevel(), cell.getColumnLevel()).getSize());
        }

        // Both bands and the section get the cell, whose indices are the compacted band indices.
        if (formattedCell != null) {
            formattedCell.setRowIndex(rowIndex);
            gridRow.addCell(formattedCell);
            formattedCell.setColumnIndex(columnIndex);
            gridColumn.addCell(formattedCell);
            this.gridObject.addCell(formattedCell);
        }

    }

    /**
     * Builds labels only outside minimal mode, and row labels only when they are shown. After all
     * labels exist, each one finishes its layout. Labels marked for reformat whose content is
     * rotated by anything other than 0 or 180 are formatted again at their current size, except
     * with banded row labels.
     */
    private void makeLabels() throws FormatterException {
        if (!this.options.minimal) {
            if (this.hasRowLabels) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Making row labels.");
                }

                this.makeRowLabels(this.gridObject);
            }

            if (logger.isDebugEnabled()) {
                logger.debug("Making column labels.");
            }

            this.makeColumnLabels(this.gridObject);
            int labelCount = this.gridObject.getLabelCount();

            for (int i = 0; i < labelCount; ++i) {
                FormattedField label = this.gridObject.getLabel(i);
                label.finishLayout();
                if (label.getFormattedContent() != null && label.needsReformat && label.getContent() != null && !this.gridDefinition.usesBandedRowLabels()) {
                    ReportObjectProperties properties = ((ReportObject)label.getContent().getReportObject()).getObjectProperties();
                    if (properties.getRotation() != 0 && properties.getRotation() != 180) {
                        CellRange cellRange = this.totaller.getCellRange(label.totalGroup.getIndex(), -1);
                        label.getContent().reformat(cellRange, this.options.minimal, this.options.renderMode, label.getContent().getSize());
                    }
                }
            }

        }
    }

    /**
     * Measures the cell area from the placement state. Example: x offset 100, row labels 1000, two
     * columns of 500 with gap 10: xPos is 2120, so the area width is 2120 - 1000 - 100 - 10 =
     * 1010. The height subtracts the column labels and the bottom padding already added by
     * makeCells, e.g. 1540 - 300 - 20 = 1220.
     */
    private void positionGrid(TwipSize labelSize, int xOffset) {
        int cellAreaWidth = this.xPos - labelSize.getWidth() - xOffset - this.horizontalGap;
        this.gridObject.setCellAreaWidth(cellAreaWidth);
        int cellAreaHeight = this.gridHeight - labelSize.getHeight() - this.bottomPadding;
        this.gridObject.setCellAreaHeight(cellAreaHeight);
        this.layoutCells(this.hasRowLabels);
    }

    /**
     * Places row bands top to bottom from just under the column labels, and column bands left to
     * right from just right of the row labels. Each band advances by its own size plus the
     * separator line width, and all column bands share the top of the cell area.
     */
    private void layoutCells(boolean withRowLabels) {
        int top = this.gridDefinition.getColumnLabelHeight() + this.gridObject.getOrigin().y;
        int rowLabelWidth;
        if (withRowLabels) {
            rowLabelWidth = this.gridDefinition.getRowLabelWidth();
        } else {
            rowLabelWidth = 0;
        }

        int left = rowLabelWidth + this.gridObject.getOrigin().x;
        int columnsLeft = left;
        int columnsTop = top;
        int gridRowCount = this.gridObject.getRowCount();

        for (int i = 0; i < gridRowCount; ++i) {
            GroupHeaderAreaFormatter gridRow = this.gridObject.getRow(i);
            // A row band with no cells is only expected, outside minimal mode, as the last band,
            // and is dropped.
            if (gridRow.getCellCount() == 0 && !this.options.minimal) {
                CommonUtil.Assert.check(false, "row.getNCells () == 0  && !formatOptions.minimal");
                CommonUtil.Assert.check(i == gridRowCount - 1);
                this.gridObject.removeRow(gridRow);
            } else {
                gridRow.setTop(top);
                gridRow.setLeft(left);
                top += gridRow.getHeight() + this.gridDefinition.getLineWidth(AxisDirection.ROW_SEPARATOR);
            }
        }

        int y = columnsTop;
        int x = columnsLeft;
        int gridColumnCount = this.gridObject.getColumnCount();

        for (int i = 0; i < gridColumnCount; ++i) {
            GroupFooterAreaFormatter gridColumn = this.gridObject.getColumn(i);
            CommonUtil.Assert.check(gridColumn != null);
            gridColumn.setLeft(x);
            gridColumn.setTop(y);
            x += gridColumn.getWidth() + this.gridDefinition.getLineWidth(AxisDirection.COLUMN_SEPARATOR);
        }

    }

    /**
     * Records where a following fragment resumes. Rows cut by height give a vertical continuation
     * at rowCount that keeps startColumn. Columns cut or split give a horizontal continuation
     * whose width argument depends on the case below.
     */
    private void recordContinuedState(int startRow, int startColumn) throws FormatterException {
        if (this.rowCount < this.totaller.getRowCount()) {
            this.verticalContinuation = this.gridObject.continueVertically(this.gridHeight, this.rowCount, startColumn, this.options.isAtPageTop());
            if (logger.isDebugEnabled()) {
                logger.debug((new StringBuffer()).append("### Grid vertical continued state: ").append(this.verticalContinuation).toString());
            }
        }

        if (this.columnCount < this.totaller.getColumnCount() || this.horizontalBreak) {
            int nextColumn = this.columnCount;
            boolean advance = true;
            int firstColumn = 0;
            GridContinuation continuation = this.getGridNode();
            // Carries over the continuation's first column, unless the clean-cut case below starts
            // a new one.
            if (continuation != null) {
                firstColumn = continuation.firstColumn;
            }

            int width;
            if (this.horizontalBreak) {
                // Split with a negative visible width: nothing of the column showed. The next
                // fragment restarts at startColumn with the full grid width and advance false.
                if (this.breakWidth < 0) {
                    nextColumn = startColumn;
                    width = this.gridWidth;
                    advance = false;
                } else {
                    if (this.cellPlaced) {
                        CommonUtil.Assert.check(!this.keepColumnsTogether || !this.isOnHorizontalBreak(), "Failed Assert: !keepColsTogether || !isOnHorizontalBreak ()");
                    }

                    // Normal split: resume at the split column, which is the last one placed
                    // because columnCount is one past it. The width is its visible part, plus the
                    // row label width when row labels repeat.
                    nextColumn = this.columnCount - 1;
                    width = this.breakWidth;
                    if (this.gridDefinition.repeatsRowLabels()) {
                        width += this.gridDefinition.getRowLabelWidth();
                    }
                }
            } else {
                // Clean cut: the width is the negative gap between the unclamped and current
                // limits, e.g. -(24000 - 20000) = -4000, and the next column becomes the first
                // column.
                width = -(this.lastColumnLimit - this.columnLimit);
                firstColumn = nextColumn;
            }

            this.horizontalContinuation = this.gridObject.continueHorizontally(width, startRow, nextColumn, advance, firstColumn);
            if (logger.isDebugEnabled()) {
                logger.debug((new StringBuffer()).append("### Grid horizontal continued state: ").append(this.horizontalContinuation).toString());
            }
        }

    }

    /**
     * True when columnLimit was not clamped below the unclamped limit.
     */
    private boolean isOnHorizontalBreak() {
        return this.columnLimit == this.lastColumnLimit;
    }

    /**
     * Chooses among three row label styles. Banded labels produce position offsets stored on the
     * section; merged labels go through layoutRowLabels; all others go through
     * layoutRowLabelSpans.
     */
    protected void makeRowLabels(GroupSection grid) throws FormatterException {
        int groupCount = this.gridDefinition.getRowGroupCount();
        boolean rows = true;
        if (this.gridDefinition.usesBandedRowLabels()) {
            grid.setRowLabelPositions(this.computeLabelPositions(rows, groupCount, grid, this.gridDefinition));
        } else if (this.gridDefinition.usesMergedRowLabels()) {
            this.layoutRowLabels(groupCount, grid, this.gridDefinition);
        } else {
            this.layoutRowLabelSpans(groupCount, grid, this.gridDefinition);
        }

    }

    /**
     * Banded label layout for one axis. positions[level] holds each group level's distance back
     * from the cell edge. placedGroups remembers the group last labeled at each level, so a shared
     * ancestor gets one label. bandLabels and fieldLabels hold each band's current labels so they
     * can be closed or extended. Each grid band gets either the grand-total label (level 0 with a
     * grand total) or spanned labels up its ancestor chain.
     */
    private long[] computeLabelPositions(boolean rows, int groupCount, GroupSection grid, CrossTabBase definition) throws FormatterException {
        long[] positions = new long[groupCount];
        TotalGroupCell[] placedGroups = new TotalGroupCell[groupCount];
        CommonUtil.Assert.check(placedGroups != null);
        int bandCount;
        if (rows) {
            bandCount = definition.getRowBandCount();
        } else {
            bandCount = definition.getColumnBandCount();
        }

        CommonUtil.Assert.check(bandCount > 0);
        FormattedField[] bandLabels = new FormattedField[bandCount];
        CommonUtil.Assert.check(bandLabels != null);
        FormattedField[] fieldLabels = new FormattedField[bandCount];
        CommonUtil.Assert.check(fieldLabels != null);
        int[] bandStarts = new int[bandCount];

        for (int i = groupCount - 1; i >= 0; --i) {
            positions[i] = 0L;
            placedGroups[i] = null;
        }

        for (int i = 0; i < bandCount; ++i) {
            fieldLabels[i] = null;
            bandLabels[i] = null;
            bandStarts[i] = 0;
        }

        AxisDirection separator;
        if (rows) {
            separator = AxisDirection.ROW_LABEL_SEPARATOR;
        } else {
            separator = AxisDirection.COLUMN_LABEL_SEPARATOR;
        }

        definition.getLineWidth(separator);
        // Fills bandStarts and positions before any label is placed.
        this.computeBandSizes(rows, bandStarts, positions);
        boolean otherAxis = !rows;
        // Label-grid offsets added to a band's number: the row offset is used for row bands and
        // the column offset for column bands.
        int rowOffset = definition.getLabelRowCount(rows);
        int columnOffset = definition.getLabelColumnCount(otherAxis);
        int bandTotal = rows ? grid.getRowCount() : grid.getColumnCount();

        for (int i = 0; i < bandTotal; ++i) {
            GridBand band;
            if (rows) {
                band = grid.getRow(i);
            } else {
                band = grid.getColumn(i);
            }

            CommonUtil.Assert.check(band != null);
            Coordinate position = band.getPosition();
            int width = band.getWidth();
            int height = band.getHeight();
            TotalGroupCell group = this.getCellTotaller(band);
            int level = group.getLevel();
            ReportObject2 groupFormat;
            if (rows) {
                groupFormat = definition.getRowGroupFormat(level);
            } else {
                groupFormat = definition.getColumnGroupFormat(level);
            }

            int index = i + (rows ? rowOffset : columnOffset);
            if (level == 0 && definition.hasGrandTotal()) {
                this.placeSimpleLabel(rows, index, rowOffset, columnOffset, position, width, height, groupFormat, group, positions);
            } else {
                this.placeSpannedLabel(rows, index, rowOffset, columnOffset, position, width, height, placedGroups, bandStarts, bandLabels, fieldLabels, groupFormat, group, positions);
            }
        }

        // With extendsLastLabel, each band's last labels are stretched to the index of the final
        // band.
        if (this.gridDefinition.extendsLastLabel()) {
            for (int i = 0; i < bandCount; ++i) {
                int lastIndex = bandTotal - 1 + (rows ? rowOffset : columnOffset);
                if (bandLabels[i] != null) {
                    if (rows) {
                        bandLabels[i].setEndRow(lastIndex);
                    } else {
                        bandLabels[i].setEndColumn(lastIndex);
                    }
                }

                if (fieldLabels[i] != null) {
                    if (rows) {
                        fieldLabels[i].setEndRow(lastIndex);
                    } else {
                        fieldLabels[i].setEndColumn(lastIndex);
                    }
                }
            }

            return positions;
        } else {
            return positions;
        }
    }

    /**
     * Works through the bands from last to first, adding up from the outer line width. A band's
     * size is its largest visible label size plus one indent per earlier visible level in the
     * band. Each level's position is the band's far edge minus one indent per placed level before
     * it. Example: indent 100, outer 10, a band with levels of 800 and 600: sizes 800 and 700,
     * band size 800, offset 810, positions 810 and 710. A separator follows each band except band
     * 0.
     */
    private int computeBandSizes(boolean rows, int[] bandStarts, long[] positions) {
        CrossTabBase definition = this.getGridDefinition();
        CommonUtil.Assert.check(definition != null);
        int bandCount;
        int indent;
        int offset;
        int separatorWidth;
        if (rows) {
            bandCount = definition.getRowBandCount();
            indent = definition.getRowLabelIndent();
            offset = definition.getLineWidth(AxisDirection.ROW_LABEL_OUTER);
            separatorWidth = definition.getLineWidth(AxisDirection.ROW_LABEL_SEPARATOR);
        } else {
            bandCount = definition.getColumnBandCount();
            indent = definition.getColumnLabelIndent();
            offset = definition.getLineWidth(AxisDirection.COLUMN_LABEL_OUTER);
            separatorWidth = definition.getLineWidth(AxisDirection.COLUMN_LABEL_SEPARATOR);
        }

        for (int i = bandCount; i > 0; --i) {
            int band = i - 1;
            int bandSize = 0;
            int visibleCount = 0;
            int bandStart;
            int groupsInBand;
            if (rows) {
                bandStart = definition.getRowBandStart(band);
                groupsInBand = definition.getRowBandSize(band);
            } else {
                bandStart = definition.getColumnBandStart(band);
                groupsInBand = definition.getColumnBandSize(band);
            }

            bandStarts[band] = bandStart;

            for (int level = bandStart; level < bandStart + groupsInBand; ++level) {
                ReportObject2 groupFormat;
                if (rows) {
                    groupFormat = definition.getRowGroupFormat(level);
                } else {
                    groupFormat = definition.getColumnGroupFormat(level);
                }

                int labelSize = 0;
                // A grand-total level counts only when its grand total is not hidden.
                if (level == 0 && definition.hasGrandTotal()) {
                    if (rows) {
                        if (!definition.isRowGrandTotalHidden()) {
                            labelSize = groupFormat.getTotalObjectWidth();
                            ++visibleCount;
                        }
                    } else if (!definition.isColumnGrandTotalHidden()) {
                        labelSize = groupFormat.getTotalObjectHeight();
                        ++visibleCount;
                    }
                } else if (!groupFormat.getGroupOptions().isLabelCollapsed()) {
                    if (rows) {
                        labelSize = groupFormat.getFieldObjectWidth();
                    } else {
                        labelSize = groupFormat.getFieldObjectHeight();
                    }

                    ++visibleCount;
                }

                int size = labelSize + indent * (visibleCount - 1);
                if (visibleCount > 0 && size > bandSize) {
                    bandSize = size;
                }
            }

            offset += bandSize;
            int placedCount = 0;

            for (int level = bandStart; level < groupsInBand + bandStart; ++level) {
                ReportObject2 groupFormat;
                if (rows) {
                    groupFormat = definition.getRowGroupFormat(level);
                } else {
                    groupFormat = definition.getColumnGroupFormat(level);
                }

                if (level == 0 && definition.hasGrandTotal()) {
                    if (rows && !definition.isRowGrandTotalHidden() || !rows && !definition.isColumnGrandTotalHidden()) {
                        ++placedCount;
                    }

                    // The grand-total level sits at the band's far edge.
                    positions[level] = offset;
                } else {
                    if (!groupFormat.getGroupOptions().isLabelCollapsed()) {
                        ++placedCount;
                    }

                    if (placedCount > 0) {
                        positions[level] = offset - indent * (placedCount - 1);
                    } else {
                        positions[level] = offset - indent;
                    }
                }
            }

            if (band != 0) {
                offset += separatorWidth;
            }
        }

        return offset;
    }

    /**
     * Grand-total label for a band at level 0. An empty label spans the label columns before the
     * cells (label rows for column bands), sized to band 0's label width or height. A total text
     * label is added at the same place when the format has one.
     */
    private void placeSimpleLabel(boolean rows, int index, int rowOffset, int columnOffset, Coordinate position, int width, int height, ReportObject2 groupFormat, TotalGroupCell group, long[] positions) throws FormatterException {
        CrossTabBase definition = this.getGridDefinition();
        CommonUtil.Assert.check(definition != null);
        CommonUtil.Assert.check(definition.hasGrandTotal());
        TwipSize size = TwipSize.ZERO_SIZE;
        FormattedField bandLabel = this.createGridObject(this.gridObject, size, group);
        int level = 0;
        int startRow;
        int startColumn;
        int endRow;
        int endColumn;
        int labelWidth;
        int labelHeight;
        if (rows) {
            startRow = index;
            startColumn = 0;
            endRow = index;
            // Last label column, or 0 when there are none.
            endColumn = columnOffset == 0 ? 0 : columnOffset - 1;
            // Level 0 is passed as the band number; both are 0 here.
            labelWidth = this.computeStartOffset(level, positions);
            labelHeight = height;
        } else {
            startRow = 0;
            startColumn = index;
            endRow = rowOffset == 0 ? 0 : rowOffset - 1;
            endColumn = index;
            labelWidth = width;
            labelHeight = this.computeEndOffset(level, positions);
        }

        bandLabel.setStartCell(startRow, startColumn);
        bandLabel.setEndCell(endRow, endColumn);
        Coordinate labelPosition;
        if (rows) {
            labelPosition = position.offsetX((int)positions[level] * -1);
        } else {
            labelPosition = position.offsetY((int)positions[level] * -1);
        }

        bandLabel.setPosition(labelPosition);
        bandLabel.setWidth(labelWidth);
        bandLabel.setHeight(labelHeight);
        // A format reaching here is expected to have a total label at level 0.
        CommonUtil.Assert.check(groupFormat.hasTotalLabel(0));
        TextObject2 totalText = groupFormat.getTotalTextObject();
        if (totalText != null) {
            FormattedField totalLabel = this.createTextObject(this.gridObject, totalText, group);
            totalLabel.setStartCell(startRow, startColumn);
            totalLabel.setEndCell(endRow, endColumn);
            Coordinate totalPosition;
            int totalWidth;
            int totalHeight;
            if (rows) {
                totalPosition = position.offsetX((int)positions[level] * -1);
                totalWidth = groupFormat.getTotalObjectWidth();
                totalHeight = height;
            } else {
                totalPosition = position.offsetY((int)positions[level] * -1);
                totalWidth = width;
                totalHeight = groupFormat.getTotalObjectHeight();
            }

            totalLabel.setPosition(totalPosition);
            totalLabel.setWidth(totalWidth);
            totalLabel.setHeight(totalHeight);
        }

    }

    /**
     * Climbs from the band's own group through its parents until it reaches a group already
     * labeled at its level, or the root. For each group that does not share its label with the
     * child below, an empty band label covers the band's label columns and a field label covers
     * the group's own columns. The band's previous labels are closed on the band before this one.
     * At the end, every band label is stretched down (or right) to this band's edge.
     */
    private void placeSpannedLabel(boolean rows, int index, int rowOffset, int columnOffset, Coordinate position, int width, int height, TotalGroupCell[] placedGroups, int[] bandStarts, FormattedField[] bandLabels, FormattedField[] fieldLabels, ReportObject2 groupFormat, TotalGroupCell group, long[] positions) throws FormatterException {
        CommonUtil.Assert.check(this.gridDefinition != null);
        int level = group.getLevel();
        TotalGroupCell current = group;
        boolean sharesLabel = false;
        int previousBand = -1;
        int bandCount;
        int band;
        if (rows) {
            bandCount = this.gridDefinition.getRowBandCount();
            band = this.gridDefinition.getRowBandOfGroup(level);
        } else {
            bandCount = this.gridDefinition.getColumnBandCount();
            band = this.gridDefinition.getColumnBandOfGroup(level);
        }

        while (placedGroups[level] != current && current != null) {
            if (!sharesLabel) {
                FieldObject labelField = groupFormat.getFieldObject();
                if (labelField != null) {
                    TwipSize size = TwipSize.ZERO_SIZE;
                    FormattedField bandLabel = this.createGridObject(this.gridObject, size, current);
                    int labelOffset = this.gridDefinition.getLabelOffset();
                    // One less offset when a visible grand total is present on this axis.
                    if (this.gridDefinition.hasGrandTotal() && (rows && !this.gridDefinition.isRowGrandTotalHidden() || !rows && !this.gridDefinition.isColumnGrandTotalHidden())) {
                        --labelOffset;
                    }

                    int spanStart = this.getCellSpanCount(this.gridDefinition, current) - labelOffset;
                    int startRow;
                    int endRow;
                    int startColumn;
                    int endColumn;
                    if (rows) {
                        startRow = index;
                        endRow = index;
                        startColumn = bandStarts[band];
                        endColumn = spanStart - 1;
                        // When the label starts at the band's first column, it ends before the
                        // inner band already walked, or at the last label column for the innermost
                        // band.
                        if (spanStart == bandStarts[band]) {
                            if (previousBand >= 0) {
                                endColumn = bandStarts[previousBand] - 1;
                            } else {
                                endColumn = columnOffset == 0 ? 0 : columnOffset - 1;
                            }
                        }
                    } else {
                        startRow = bandStarts[band];
                        endRow = spanStart - 1;
                        startColumn = index;
                        endColumn = index;
                        if (spanStart == bandStarts[band]) {
                            if (previousBand >= 0) {
                                endRow = bandStarts[previousBand] - 1;
                            } else {
                                endRow = rowOffset == 0 ? 0 : rowOffset - 1;
                            }
                        }
                    }

                    bandLabel.setStartCell(startRow, startColumn);
                    bandLabel.setEndCell(endRow, endColumn);
                    int bandWidth = 0;
                    int bandHeight = 0;
                    Coordinate bandPosition;
                    if (rows) {
                        bandWidth = this.computeStartOffset(band, positions);
                        bandPosition = position.offsetX((int)positions[this.gridDefinition.getRowBandStart(band)] * -1);
                    } else {
                        bandHeight = this.computeEndOffset(band, positions);
                        bandPosition = position.offsetY((int)positions[this.gridDefinition.getColumnBandStart(band)] * -1);
                    }

                    bandLabel.setPosition(bandPosition);
                    bandLabel.setWidth(bandWidth);
                    bandLabel.setHeight(bandHeight);
                    // A new label in a band closes the band's previous label on the band before
                    // this one; the last band's labels are not closed here.
                    if (band + 1 < bandCount && bandLabels[band] != null && bandLabels[band] != bandLabel) {
                        if (rows) {
                            bandLabels[band].setEndRow(index - 1);
                        } else {
                            bandLabels[band].setEndColumn(index - 1);
                        }
                    }

                    bandLabels[band] = bandLabel;
                    FormattedField fieldLabel = this.createFieldObject(this.gridObject, labelField, current);
                    int fieldStartRow;
                    int fieldEndRow;
                    int fieldStartColumn;
                    int fieldEndColumn;
                    if (rows) {
                        fieldStartRow = index;
                        fieldEndRow = index;
                        fieldStartColumn = this.getCellSpanCount(this.gridDefinition, current) - labelOffset;
                        fieldEndColumn = columnOffset - 1;
                        if (previousBand >= 0) {
                            fieldEndColumn = bandStarts[previousBand] - 1;
                        }

                        CommonUtil.Assert.check(fieldStartColumn >= bandStarts[band]);
                        CommonUtil.Assert.check(fieldStartColumn <= fieldEndColumn);
                    } else {
                        fieldStartRow = this.getCellSpanCount(this.gridDefinition, current) - labelOffset;
                        fieldEndRow = rowOffset - 1;
                        if (previousBand >= 0) {
                            fieldEndRow = bandStarts[previousBand] - 1;
                        }

                        fieldStartColumn = index;
                        fieldEndColumn = index;
                        CommonUtil.Assert.check(fieldStartRow >= bandStarts[band]);
                        CommonUtil.Assert.check(fieldStartRow <= fieldEndRow);
                    }

                    fieldLabel.setStartCell(fieldStartRow, fieldStartColumn);
                    fieldLabel.setEndCell(fieldEndRow, fieldEndColumn);
                    int fieldWidth;
                    int fieldHeight;
                    Coordinate fieldPosition;
                    if (rows) {
                        fieldWidth = groupFormat.getFieldObjectWidth();
                        fieldHeight = height;
                        fieldPosition = position.offsetX((int)positions[level] * -1);
                    } else {
                        fieldWidth = width;
                        fieldHeight = groupFormat.getFieldObjectHeight();
                        fieldPosition = position.offsetY((int)positions[level] * -1);
                    }

                    fieldLabel.setPosition(fieldPosition);
                    fieldLabel.setWidth(fieldWidth);
                    fieldLabel.setHeight(fieldHeight);
                    if (band + 1 < bandCount && fieldLabels[band] != null && fieldLabels[band] != fieldLabel) {
                        if (rows) {
                            fieldLabels[band].setEndRow(index - 1);
                        } else {
                            fieldLabels[band].setEndColumn(index - 1);
                        }
                    }

                    fieldLabels[band] = fieldLabel;
                    // Marks the level as labeled by this group, so later bands under the same
                    // group stop here.
                    placedGroups[level] = current;
                }
            }

            TotalGroupCell child = current;
            current = child.getParent();
            if (current != null) {
                level = current.getLevel();
                previousBand = band;
                if (rows) {
                    band = this.gridDefinition.getRowBandOfGroup(level);
                    groupFormat = this.gridDefinition.getRowGroupFormat(level);
                } else {
                    band = this.gridDefinition.getColumnBandOfGroup(level);
                    groupFormat = this.gridDefinition.getColumnGroupFormat(level);
                }

                // A shared label skips creation on the next pass, but the walk keeps climbing.
                sharesLabel = child.sharesLabelWith(current, this.gridDefinition);
            }
        }

        for (int i = 0; i < bandCount; ++i) {
            if (bandLabels[i] != null) {
                if (rows) {
                    bandLabels[i].setBottom(position.y + height);
                } else {
                    bandLabels[i].setRight(position.x + width);
                }
            }
        }

    }

    /**
     * Width of a row label band: the position of its first level minus where the next inner band
     * begins plus the separator, or minus the inner line width for the innermost band. Example:
     * positions 1820 and 810 with separator 5 give 1820 - 815 = 1005.
     */
    private int computeStartOffset(int band, long[] positions) {
        int bandStart = this.gridDefinition.getRowBandStart(band);
        CommonUtil.Assert.check(bandStart < positions.length);
        long start = positions[bandStart];
        long end = (long)this.gridDefinition.getLineWidth(AxisDirection.ROW_LABEL_INNER);
        if (band < this.gridDefinition.getRowBandCount() - 1) {
            int nextBandStart = this.gridDefinition.getRowBandStart(band + 1);
            CommonUtil.Assert.check(nextBandStart < positions.length);
            end = positions[nextBandStart] + (long)this.gridDefinition.getLineWidth(AxisDirection.ROW_LABEL_SEPARATOR);
        }

        return (int)(start - end);
    }

    /**
     * Column counterpart of computeStartOffset, giving a band height.
     */
    private int computeEndOffset(int band, long[] positions) {
        int bandStart = this.gridDefinition.getColumnBandStart(band);
        CommonUtil.Assert.check(bandStart < positions.length);
        long start = positions[bandStart];
        long end = (long)this.gridDefinition.getLineWidth(AxisDirection.COLUMN_LABEL_INNER);
        if (band < this.gridDefinition.getColumnBandCount() - 1) {
            int nextBandStart = this.gridDefinition.getColumnBandStart(band + 1);
            CommonUtil.Assert.check(nextBandStart < positions.length);
            end = positions[nextBandStart] + (long)this.gridDefinition.getLineWidth(AxisDirection.COLUMN_LABEL_SEPARATOR);
        }

        return (int)(start - end);
    }

    /**
     * Empty label of the given size for a group, registered with the section and styled from the
     * group's format.
     */
    private FormattedField createGridObject(GroupSection grid, TwipSize size, TotalGroupCell group) {
        FormattedField label = new FormattedField(grid, size, group, false);
        CommonUtil.Assert.check(label != null);
        label.setLabelStyle(group.getGroupFormat(this.gridDefinition).getLabelStyle());
        grid.addLabel(label);
        return label;
    }

    /**
     * Label holding the field formatted against the group's row or column range. When the field
     * formats to nothing, or is suppressed, the label is an empty one of the field's size.
     */
    private FormattedField createFieldObject(GroupSection grid, FieldObject field, TotalGroupCell group) throws FormatterException {
        CommonUtil.Assert.check(!field.getObjectProperties().isSuppressed());
        CellRange cellRange;
        if (group.isColumn()) {
            cellRange = this.totaller.getCellRange(-1, group.getIndex());
        } else {
            cellRange = this.totaller.getCellRange(group.getIndex(), -1);
        }

        CommonUtil.Assert.check(cellRange != null);
        FormattedPage content = null;
        if (cellRange != null && !shouldSuppress(field, cellRange, this.options.showAllFields, this.cellFormatter)) {
            PageFormatOptions helper = this.getStateHelper();
            FormatState formatState = this.getFormatOptions();
            content = this.cellFormatter.formatObject(field, cellRange, formatState, helper);
        }

        FormattedObject formattedObject = (FormattedObject)content;
        FormattedField label;
        if (formattedObject != null) {
            label = new FormattedField(grid, formattedObject, group);
        } else {
            label = new FormattedField(grid, field.getSize(), group, false);
        }

        grid.addLabel(label);
        label.setLabelStyle(group.getGroupFormat(this.gridDefinition).getLabelStyle());
        return label;
    }

    /**
     * Total text label. It is formatted only when the section formats labels and the text is not
     * suppressed; otherwise it is an empty label of the text's size.
     */
    private FormattedField createTextObject(GroupSection grid, TextObject2 textObject, TotalGroupCell group) throws FormatterException {
        CellRange cellRange;
        if (group.isColumn()) {
            cellRange = this.totaller.getCellRange(-1, group.getIndex());
        } else {
            cellRange = this.totaller.getCellRange(group.getIndex(), -1);
        }

        FormattedPage formattedText = null;
        if (grid.formatsLabels() && !shouldSuppress(textObject, cellRange, this.options.showAllFields, this.cellFormatter)) {
            CommonUtil.Assert.check(!textObject.getObjectProperties().isSuppressed());
            FormatState formatState = this.getFormatOptions();
            PageFormatOptions helper = this.getStateHelper();
            formattedText = this.cellFormatter.formatObject(textObject, cellRange, formatState, helper);
        }

        FormattedField label;
        if (formattedText == null) {
            label = new FormattedField(grid, textObject.getSize(), group, false);
        } else {
            label = new FormattedField(grid, formattedText, group);
        }

        CommonUtil.Assert.check(label != null);
        label.setLabelStyle(group.getGroupFormat(this.gridDefinition).getLabelStyle());
        grid.addLabel(label);
        return label;
    }

    /**
     * Merged row labels, top to bottom. For each row band the walk climbs from its group through
     * its ancestors, making a field label per level unless that level's label is suppressed (the
     * innermost level is always labeled), and a total label where the format has one. The walk
     * stops at a group whose label an earlier row already made; that label is extended downward
     * instead.
     */
    private void layoutRowLabels(int groupCount, GroupSection grid, CrossTabBase definition) throws FormatterException {
        boolean rowAxis = false;
        int firstRow = definition.getFirstRowLabelRow();
        int labelColumnCount = definition.getLabelColumnCount(rowAxis);
        int[] offsets = new int[groupCount];
        CommonUtil.Assert.check(offsets != null);
        int[] totalOffsets = new int[groupCount];
        CommonUtil.Assert.check(totalOffsets != null);
        FormattedField[] fieldLabels = new FormattedField[groupCount];
        CommonUtil.Assert.check(fieldLabels != null);
        FormattedField[] totalLabels = new FormattedField[groupCount];
        CommonUtil.Assert.check(totalLabels != null);

        for (int i = groupCount - 1; i >= 0; --i) {
            fieldLabels[i] = null;
            totalLabels[i] = null;
        }

        this.computeRowSizes(offsets, totalOffsets, definition, groupCount);
        int gridRowCount = grid.getRowCount();

        for (int row = 0; row < gridRowCount; ++row) {
            GroupHeaderAreaFormatter gridRow = grid.getRow(row);
            CommonUtil.Assert.check(gridRow != null);
            Coordinate position = gridRow.getPosition();
            int height = gridRow.getHeight();
            TotalGroupCell group = this.getCellTotaller((GridBand)gridRow);
            TotalGroupCell previousGroup = null;
            int level = group.getLevel();
            boolean showTotal = true;

            while (group != null) {
                int groupLevel = group.getLevel();
                int spanCount = this.getCellSpanCount(definition, group);
                ReportObject2 groupFormat = definition.getRowGroupFormat(groupLevel);
                FieldObject labelField = null;
                if (!groupFormat.getGroupOptions().isLabelSuppressed() || groupLevel == groupCount - 1) {
                    labelField = groupFormat.getFieldObject();
                }

                // A total left from a deeper row ends when the walk passes this level without
                // showing one.
                if (!showTotal) {
                    totalLabels[groupLevel] = null;
                }

                if (labelField != null) {
                    // Ancestor already labeled by an earlier row: merge instead of creating a new
                    // label.
                    if (fieldLabels[groupLevel] != null && group.equals(fieldLabels[groupLevel].getTotalGroup())) {
                        break;
                    }

                    FormattedField fieldLabel = this.createFieldObject(grid, labelField, group);
                    int labelOffset = definition.getLabelOffset();
                    // The label column is the number of unsuppressed levels above, minus the label
                    // offset, clamped at 0.
                    int column = spanCount < labelOffset ? 0 : spanCount - labelOffset;
                    fieldLabel.setStartCell(row + firstRow, column);
                    fieldLabel.setEndCell(row + firstRow, column);
                    fieldLabel.setPosition(position.offsetX(offsets[groupLevel] * -1));
                    fieldLabel.setWidth(groupFormat.getFieldObjectWidth());
                    fieldLabel.setHeight(height);
                    fieldLabels[groupLevel] = fieldLabel;
                }

                TextObject2 totalText = null;
                if (!groupFormat.getGroupOptions().isLabelSuppressed() && groupFormat.hasTotalLabel(groupLevel) && showTotal) {
                    totalText = groupFormat.getTotalTextObject();
                }

                if (totalText != null) {
                    FormattedField totalLabel = this.createTextObject(grid, totalText, group);
                    // A total label starts at the span count, one further with extendsLastLabel.
                    // It ends before the child's field label, or at the last label column.
                    int column = spanCount;
                    if (definition.extendsLastLabel()) {
                        ++column;
                    }

                    totalLabel.setStartCell(row + firstRow, column);
                    int endColumn = labelColumnCount - 1;
                    if (previousGroup != null) {
                        endColumn = fieldLabels[previousGroup.getLevel()].getStartColumn() - 1;
                    }

                    totalLabel.setEndCell(row + firstRow, labelColumnCount == 0 ? 0 : endColumn);
                    int offsetIndex = groupLevel + 1;
                    // A single group with a grand total uses offsets[0]; otherwise the next
                    // level's offset is used.
                    if (definition.hasGrandTotal() && groupCount == 1) {
                        offsetIndex = 0;
                    }

                    totalLabel.setPosition(position.offsetX(offsets[offsetIndex] * -1));
                    totalLabel.setWidth(totalOffsets[groupLevel]);
                    totalLabel.setHeight(height);
                    totalLabels[groupLevel] = totalLabel;
                }

                previousGroup = group;
                group = group.getParent();
                // Levels skipped between child and parent lose their field labels.
                if (group != null && group.getLevel() != groupLevel - 1) {
                    for (int i = group.getLevel() + 1; i < groupLevel; ++i) {
                        fieldLabels[i] = null;
                    }
                }

                // A parent shows its total only when at least one level lies between it and the
                // child. Example: child at level 3, parent at level 1: level 2 is cleared and
                // level 1 may show a total.
                showTotal = group != null && groupLevel - group.getLevel() > 1;
            }

            // Ancestor labels that end above this row's own level label are extended down by one
            // row. With merging, total labels extend into the next row when isSharedEdge says the
            // two rows share that edge.
            for (int i = 0; i < level; ++i) {
                if (fieldLabels[i] != null && fieldLabels[i].getEndRow() < fieldLabels[level].getEndRow()) {
                    fieldLabels[i].setBottom(position.y + height);
                    fieldLabels[i].setEndRow(fieldLabels[i].getEndRow() + 1);
                }

                if (grid.isMergingLabels() && totalLabels[i] != null) {
                    int nextRow = row + 1;
                    if (nextRow < grid.getRowCount() && isSharedEdge(grid.getRow(row), grid.getRow(nextRow), i, this.totaller)) {
                        totalLabels[i].setBottom(position.y + height + grid.getRow(nextRow).getHeight());
                        totalLabels[i].setEndRow(totalLabels[i].getEndRow() + 1);
                    }
                }
            }
        }

    }

    /**
     * True when the next band's group has no ancestor at level+1 and both bands' groups share
     * their ancestor at level. A null band or group throws NullPointerException.
     */
    private static boolean isSharedEdge(GridBand band, GridBand nextBand, int level, CrossTabCursor totaller) {
        if (nextBand == null) {
            throw new NullPointerException();
        } else {
            TotalGroupCell nextGroup = getTotallerObject(totaller, nextBand);
            if (nextGroup == null) {
                throw new NullPointerException();
            } else {
                if (nextGroup.getAncestor(level + 1) == null) {
                    TotalGroupCell group = getTotallerObject(totaller, band);
                    if (group == null) {
                        throw new NullPointerException();
                    }

                    if (group.getAncestor(level) == nextGroup.getAncestor(level)) {
                        return true;
                    }
                }

                return false;
            }
        }
    }

    /**
     * Offsets are built from the innermost level outward: each labeled level adds its label width
     * and a separator to the next inner offset, while a suppressed or fieldless level copies it.
     * Example: outer 10, separator 5, widths 800, 600, 400 give offsets 1820, 1015, 410.
     * totalOffsets give each total label's width: with only level 1 having a total,
     * totalOffsets[1] = 410 - 10 = 400.
     */
    private void computeRowSizes(int[] offsets, int[] totalOffsets, CrossTabBase definition, int groupCount) {
        int outerWidth = definition.getLineWidth(AxisDirection.ROW_LABEL_OUTER);
        int separatorWidth = definition.getLineWidth(AxisDirection.ROW_LABEL_SEPARATOR);

        for (int i = groupCount; i > 0; --i) {
            ReportField rowFormat = definition.getRowGroupFormat(i - 1);
            CommonUtil.Assert.check(rowFormat != null);
            // A lone group with a grand total is sized by its total label instead.
            if (groupCount == 1 && definition.hasGrandTotal() && rowFormat.hasTotalLabel(i - 1)) {
                offsets[i - 1] = rowFormat.getTotalLabelWidth() + outerWidth;
            } else if (i == groupCount) {
                offsets[i - 1] = rowFormat.getLabelWidth() + outerWidth;
            } else if (!rowFormat.getGroupOptions().isLabelSuppressed() && rowFormat.getFieldObject() != null) {
                if (rowFormat.getFieldObject() != null) {
                    offsets[i - 1] = offsets[i] + rowFormat.getLabelWidth() + separatorWidth;
                }
            } else {
                offsets[i - 1] = offsets[i];
            }
        }

        if (groupCount < 2) {
            totalOffsets[0] = offsets[0] - outerWidth;
        } else {
            totalOffsets[groupCount - 1] = 0;
            int outerOffset = outerWidth;

            for (int i = groupCount - 1; i > 0; --i) {
                int level = i - 1;
                ReportField rowFormat = definition.getRowGroupFormat(level);
                CommonUtil.Assert.check(rowFormat != null);
                // A level without a total label moves the outer reference to just past the next
                // inner level, for the levels outside it.
                if (!rowFormat.hasTotalLabel(level)) {
                    outerOffset = offsets[level + 1] + separatorWidth;
                } else {
                    totalOffsets[level] = offsets[level + 1] - outerOffset;
                }
            }
        }

    }

    /**
     * Unmerged row labels, bottom to top. Each row creates its own labels up the ancestor chain
     * until it reaches a parent whose label a lower row already made. Labels of non-innermost
     * levels are kept in fieldLabels and totalLabels, and their tops are moved up to each row they
     * cover. A final pass adjusts empty labels that overlap the next label.
     */
    private void layoutRowLabelSpans(int groupCount, GroupSection grid, CrossTabBase definition) throws FormatterException {
        int firstLabel = grid.getLabelCount();
        int[] offsets = new int[groupCount];
        CommonUtil.Assert.check(offsets != null);
        int[] totalOffsets = new int[groupCount];
        CommonUtil.Assert.check(totalOffsets != null);
        FormattedField[] fieldLabels = new FormattedField[groupCount];
        FormattedField[] totalLabels = new FormattedField[groupCount];

        for (int i = 0; i < groupCount; ++i) {
            fieldLabels[i] = null;
            totalLabels[i] = null;
        }

        this.computeRowSizes(offsets, totalOffsets, definition, groupCount);
        boolean rowAxis = false;
        int firstRow = definition.getFirstRowLabelRow();
        int labelColumnCount = definition.getLabelColumnCount(rowAxis);

        for (int row = grid.getRowCount() - 1; row >= 0; --row) {
            GroupHeaderAreaFormatter gridRow = grid.getRow(row);
            CommonUtil.Assert.check(gridRow != null);

            // Levels deeper than this row's group level no longer continue.
            for (int i = this.getRowSpan(gridRow); i < groupCount; ++i) {
                fieldLabels[i] = null;
                totalLabels[i] = null;
            }

            TotalGroupCell group = this.getCellTotaller((GridBand)gridRow);
            definition.getRowSummaryCount();
            Coordinate position = gridRow.getPosition();
            int height = gridRow.getHeight();
            boolean showTotal = true;

            TotalGroupCell parent;
            for (; group != null; group = parent) {
                ReportObject2 groupFormat = group.getGroupFormat(this.gridDefinition);
                CommonUtil.Assert.check(groupFormat != null);
                int level = group.getLevel();
                FieldObject labelField = null;
                if (!groupFormat.getGroupOptions().isLabelSuppressed() || group.getLevel() == groupCount - 1) {
                    labelField = groupFormat.getFieldObject();
                }

                TextObject2 totalText = null;
                if (showTotal && groupFormat.hasTotalLabel(group.getLevel())) {
                    totalText = groupFormat.getTotalTextObject();
                }

                FormattedField totalLabel = null;
                if (totalText != null) {
                    totalLabel = this.createTextObject(grid, totalText, group);
                    totalLabel.setStartCell(row + firstRow, this.getCellSpanCount(definition, group));
                    totalLabel.setEndCell(row + firstRow, labelColumnCount == 0 ? 0 : labelColumnCount - 1);
                    int offsetIndex = level + 1;
                    if (definition.hasGrandTotal() && groupCount == 1) {
                        offsetIndex = 0;
                    }

                    totalLabel.setPosition(position.offsetX(offsets[offsetIndex] * -1));
                    totalLabel.setWidth(totalOffsets[level]);
                    totalLabel.setHeight(height);
                }

                if (labelField != null) {
                    FormattedField fieldLabel = this.createFieldObject(grid, labelField, group);
                    int spanCount = this.getCellSpanCount(definition, group);
                    int labelOffset = definition.getLabelOffset();
                    // The label column is the unsuppressed-level count minus the label offset,
                    // clamped at 0. The start row is pushed one down while the next label column
                    // is still inside the label columns.
                    fieldLabel.setStartCell(row + firstRow, spanCount < labelOffset ? 0 : spanCount - labelOffset);
                    if (spanCount + 1 - labelOffset < definition.getLabelColumnCount(false)) {
                        fieldLabel.setStartRow(fieldLabel.getStartRow() + 1);
                    }

                    fieldLabel.setEndCell(row + firstRow, spanCount < labelOffset ? 0 : spanCount - labelOffset);
                    fieldLabel.setPosition(position.offsetX(offsets[level] * -1));
                    fieldLabel.setHeight(height);
                    // Width comes from the formatted content.
                    fieldLabel.setWidth(fieldLabel.getContentWidth());
                    // Innermost labels are one row tall and are not tracked.
                    if (group.getLevel() != groupCount - 1) {
                        int groupLevel = group.getLevel();
                        CommonUtil.Assert.check(groupLevel < groupCount);
                        fieldLabels[groupLevel] = fieldLabel;
                        totalLabels[groupLevel] = totalLabel;
                    }
                }

                parent = group.getParent();
                if (parent != null) {
                    // Stop when the parent's label, made by a lower row, already belongs to this
                    // parent; it is stretched up instead.
                    FormattedField parentLabel = fieldLabels[parent.getLevel()];
                    if (parentLabel != null && parentLabel.getTotalGroup().equals(parent)) {
                        break;
                    }

                    showTotal = group.getLevel() - parent.getLevel() > 1;

                    for (int i = parent.getLevel() + 1; i < group.getLevel(); ++i) {
                        fieldLabels[i] = null;
                        totalLabels[i] = null;
                    }
                }
            }

            int span = this.getRowSpan(gridRow);

            // Each tracked label up to this row's level grows up to this row, its start row moving
            // up one per row but not below 0. With merging, a total label also moves up when the
            // next tracked group, or this row's own group, is the same group.
            for (int i = 0; i <= span; ++i) {
                CommonUtil.Assert.check(i < groupCount);
                FormattedField fieldLabel = fieldLabels[i];
                if (fieldLabel != null) {
                    FormattedField totalLabel = totalLabels[i];
                    if (totalLabel != null && grid.isMergingLabels()) {
                        TotalGroupCell nextGroup = findNextObject(fieldLabels, span, i);
                        if (nextGroup == null) {
                            nextGroup = this.getCellTotaller((GridBand)gridRow);
                        }

                        if (nextGroup != null && grid.isSameGroup(nextGroup, totalLabel.getTotalGroup())) {
                            totalLabel.setTop(position.y);
                        }
                    }

                    fieldLabel.setTop(position.y);
                    fieldLabel.setStartRow(fieldLabel.getStartRow() == 0 ? 0 : fieldLabel.getStartRow() - 1);
                }
            }
        }

        // For each empty label from firstLabel on that matches the next label's rows and start
        // column, the empty one moves one column right. If only the end row matches, the next
        // label's end row moves up by one, provided it is above 0.
        for (int i = firstLabel; grid.getLabelCount() > 0 && i < grid.getLabelCount() - 1; ++i) {
            FormattedField label = grid.getLabel(i);
            if (label.getContent() == null) {
                FormattedField nextLabel = grid.getLabel(i + 1);
                if (label.getStartRow() == nextLabel.getStartRow() && label.getEndRow() == nextLabel.getEndRow() && label.getStartColumn() == nextLabel.getStartColumn()) {
                    label.setStartColumn(label.getStartColumn() + 1);
                } else if (nextLabel.getEndRow() == label.getEndRow() && nextLabel.getEndRow() > 0) {
                    nextLabel.setEndRow(nextLabel.getEndRow() - 1);
                }
            }
        }

    }

    /**
     * Group of the first tracked label deeper than level, up to lastLevel, or null when all those
     * slots are empty.
     */
    private static TotalGroupCell findNextObject(FormattedField[] labels, int lastLevel, int level) {
        TotalGroupCell group = null;

        for (int i = level + 1; i <= lastLevel; ++i) {
            FormattedField label = labels[i];
            if (label != null) {
                group = label.getTotalGroup();
                break;
            }
        }

        return group;
    }

    /**
     * Same three-way choice as makeRowLabels, for column labels.
     */
    protected void makeColumnLabels(GroupSection grid) throws FormatterException {
        int groupCount = this.gridDefinition.getColumnGroupCount();
        boolean rows = false;
        if (this.gridDefinition.usesBandedColumnLabels()) {
            grid.setColumnLabelPositions(this.computeLabelPositions(rows, groupCount, grid, this.gridDefinition));
        } else if (this.gridDefinition.usesMergedColumnLabels()) {
            this.layoutColumnLabels(groupCount, grid, this.gridDefinition);
        } else {
            this.layoutColumnLabelSpans(groupCount, grid, this.gridDefinition);
        }

    }

    /**
     * Formats the group's field into a column label that was created empty, using the label's cell
     * size as the override size. It is called when a label stops being tracked, so the label is
     * formatted at its final span. The override is cleared afterwards because the same FormatState
     * serves every later format call. Null labels are ignored.
     */
    private void applyFormat(FormattedField label) throws FormatterException {
        if (label != null) {
            TotalGroupCell group = label.getTotalGroup();
            FieldObject labelField = group.getGroupFormat(this.gridDefinition).getFieldObject();
            CommonUtil.Assert.check(labelField != null);
            CommonUtil.Assert.check(!labelField.getObjectProperties().isSuppressed());
            CommonUtil.Assert.check(group.isColumn());
            CellRange cellRange = this.totaller.getCellRange(-1, group.getIndex());
            CommonUtil.Assert.check(cellRange != null);
            FormattedPage content = null;
            if (cellRange != null && !shouldSuppress(labelField, cellRange, this.options.showAllFields, this.cellFormatter)) {
                PageFormatOptions helper = this.getStateHelper();
                FormatState formatState = this.getFormatOptions();
                formatState.setOverrideSize(label.getCellSize());
                content = this.cellFormatter.formatObject(labelField, cellRange, formatState, helper);
                formatState.setOverrideSize((TwipSize)null);
            }

            if (content != null) {
                label.setFormattedContent(content);
            }

        }
    }

    /**
     * Unmerged column labels, right to left, in the same pattern as layoutRowLabelSpans. Innermost
     * labels are formatted at once; outer levels start empty and are formatted by applyFormat when
     * their tracking ends. The first and last columns also get their spanning labels extended
     * across a horizontal split.
     */
    private void layoutColumnLabelSpans(int groupCount, GroupSection grid, CrossTabBase definition) throws FormatterException {
        int firstLabel = grid.getLabelCount();
        int[] offsets = new int[groupCount];
        CommonUtil.Assert.check(offsets != null);
        int[] totalOffsets = new int[groupCount];
        CommonUtil.Assert.check(totalOffsets != null);
        FormattedField[] fieldLabels = new FormattedField[groupCount];
        FormattedField[] totalLabels = new FormattedField[groupCount];

        for (int i = 0; i < groupCount; ++i) {
            fieldLabels[i] = null;
            totalLabels[i] = null;
        }

        int labelRowCount = definition.getLabelRowCount(false);
        int firstColumn = definition.getFirstColumnLabelColumn();
        this.computeColumnSizes(offsets, totalOffsets, definition, groupCount);

        for (int column = grid.getColumnCount() - 1; column >= 0; --column) {
            GroupFooterAreaFormatter gridColumn = grid.getColumn(column);
            CommonUtil.Assert.check(gridColumn != null);

            // Deeper levels stop continuing, and their labels are formatted first.
            for (int i = this.getColumnSpan(gridColumn); i < groupCount; ++i) {
                this.applyFormat(fieldLabels[i]);
                fieldLabels[i] = null;
                totalLabels[i] = null;
            }

            TotalGroupCell group = this.getCellTotaller((GridBand)gridColumn);
            Coordinate position = gridColumn.getPosition();
            int width = gridColumn.getWidth();
            boolean showTotal = true;

            TotalGroupCell parent;
            for (; group != null; group = parent) {
                ReportObject2 groupFormat = group.getGroupFormat(this.gridDefinition);
                CommonUtil.Assert.check(groupFormat != null);
                int level = group.getLevel();
                boolean innermost = group.getLevel() == groupCount - 1;
                FieldObject labelField = null;
                if (!groupFormat.getGroupOptions().isLabelSuppressed() || innermost) {
                    labelField = groupFormat.getFieldObject();
                }

                TextObject2 totalText = null;
                if (showTotal && groupFormat.hasTotalLabel(group.getLevel())) {
                    totalText = groupFormat.getTotalTextObject();
                }

                FormattedField totalLabel = null;
                if (totalText != null) {
                    totalLabel = this.createTextObject(grid, totalText, group);
                    // A total label runs from the span count down to the last label row.
                    totalLabel.setStartCell(this.getCellSpanCount(definition, group), column + firstColumn);
                    totalLabel.setEndCell(labelRowCount == 0 ? 0 : labelRowCount - 1, column + firstColumn);
                    int offsetIndex = level + 1;
                    if (definition.hasGrandTotal() && groupCount == 1) {
                        offsetIndex = 0;
                    }

                    totalLabel.setPosition(position.offsetY(-1 * offsets[offsetIndex]));
                    totalLabel.setWidth(width);
                    totalLabel.setHeight(totalOffsets[level]);
                }

                if (labelField != null) {
                    FormattedField fieldLabel;
                    if (innermost) {
                        fieldLabel = this.createFieldObject(grid, labelField, group);
                    } else {
                        fieldLabel = this.createGridObject(grid, labelField.getSize(), group);
                    }

                    int spanCount = this.getCellSpanCount(definition, group);
                    int labelOffset = definition.getLabelOffset();
                    fieldLabel.setStartCell(spanCount < labelOffset ? 0 : spanCount - labelOffset, column + firstColumn);
                    if (spanCount + 1 - labelOffset < definition.getLabelRowCount(false)) {
                        fieldLabel.setStartColumn(fieldLabel.getStartColumn() + 1);
                    }

                    fieldLabel.setEndCell(spanCount < labelOffset ? 0 : spanCount - labelOffset, column + firstColumn);
                    TwipSize size = fieldLabel.getSize();
                    Coordinate labelPosition = position.offsetY(-1 * offsets[level]);
                    fieldLabel.setWidth(width);
                    fieldLabel.setHeight(size.cy);
                    fieldLabel.setPosition(labelPosition);
                    if (!innermost) {
                        int groupLevel = group.getLevel();
                        CommonUtil.Assert.check(groupLevel < groupCount);
                        this.applyFormat(fieldLabels[groupLevel]);
                        fieldLabels[groupLevel] = fieldLabel;
                        totalLabels[groupLevel] = totalLabel;
                    }
                }

                parent = group.getParent();
                if (parent != null) {
                    FormattedField parentLabel = fieldLabels[parent.getLevel()];
                    if (parentLabel != null && parentLabel.getTotalGroup().equals(parent)) {
                        break;
                    }

                    showTotal = group.getLevel() - parent.getLevel() > 1;

                    for (int i = parent.getLevel() + 1; i < group.getLevel(); ++i) {
                        this.applyFormat(fieldLabels[i]);
                        fieldLabels[i] = null;
                        totalLabels[i] = null;
                    }
                }
            }

            int span = this.getColumnSpan(gridColumn);

            for (int i = 0; i <= span; ++i) {
                CommonUtil.Assert.check(i < groupCount);
                FormattedField fieldLabel = fieldLabels[i];
                if (fieldLabel != null) {
                    FormattedField totalLabel = totalLabels[i];
                    if (totalLabel != null && grid.isMergingLabels()) {
                        TotalGroupCell nextGroup = findNextObject(fieldLabels, span, i);
                        if (nextGroup == null) {
                            nextGroup = this.getCellTotaller((GridBand)gridColumn);
                        }

                        if (nextGroup != null && grid.isSameGroup(nextGroup, totalLabel.getTotalGroup())) {
                            totalLabel.setLeft(position.x);
                        }
                    }

                    fieldLabel.setLeft(position.x);
                    fieldLabel.setStartColumn(fieldLabel.getStartColumn() == 0 ? 0 : fieldLabel.getStartColumn() - 1);
                }
            }

            // These act only on the first and last column.
            this.applyLeftLineAll(column == 0, grid, groupCount, fieldLabels);
            this.extendLastColumnSpan(column == grid.getColumnCount() - 1, grid, groupCount, fieldLabels);
        }

        // Formats the labels still tracked after the leftmost column.
        for (int i = 0; i < groupCount; ++i) {
            this.applyFormat(fieldLabels[i]);
        }

        // Same overlap pass as for rows, with rows and columns swapped.
        for (int i = firstLabel; grid.getLabelCount() > 0 && i < grid.getLabelCount() - 1; ++i) {
            FormattedField label = grid.getLabel(i);
            if (label.getContent() == null) {
                FormattedField nextLabel = grid.getLabel(i + 1);
                if (label.getStartColumn() == nextLabel.getStartColumn() && label.getEndColumn() == nextLabel.getEndColumn() && label.getStartRow() == nextLabel.getStartRow()) {
                    label.setStartRow(label.getStartRow() + 1);
                } else if (nextLabel.getEndColumn() == label.getEndColumn()) {
                    nextLabel.setEndColumn(nextLabel.getEndColumn() - 1);
                }
            }
        }

    }

    /**
     * When the fragment ends in a split column, labels of that column's ancestors are stretched
     * right by the widths of the following columns under the same ancestors, so a spanning label
     * reaches the split edge. It is skipped when nothing of the column showed, when the column is
     * at level 0, or with two or fewer group levels.
     */
    private void extendLastColumnSpan(boolean isLastColumn, GroupSection grid, int groupCount, FormattedField[] labels) throws FormatterException {
        if (isLastColumn && this.horizontalBreak) {
            if (this.breakWidth < 0) {
                return;
            }

            GroupFooterAreaFormatter lastColumn = grid.getColumn(grid.getColumnCount() - 1);
            int level = this.getColumnSpan(lastColumn);
            if (level == 0 || groupCount <= 2) {
                return;
            }

            int[] extraWidths = new int[level + 1];
            TotalGroupCell[] owners = new TotalGroupCell[level + 1];
            // owners[i] holds one link of the column's group chain, starting with its own group at
            // index level and climbing.
            TotalGroupCell owner = this.totaller.getColumn(lastColumn.getIndex(), true);

            for (int i = level; i > 0; --i) {
                owners[i] = owner;
                if (owner != null) {
                    owner = owner.getParent();
                }
            }

            // The innermost level is not extended.
            if (level == groupCount - 1) {
                --level;
            }

            int limit = this.lastColumnLimit;
            int x = this.xPos;
            int padding = Math.max(this.horizontalGap, this.rightPadding);

            for (int column = lastColumn.getIndex() + 1; column < this.totaller.getColumnCount(); ++column) {
                TotalGroupCell columnGroup = this.totaller.getColumn(column, true);
                if (!columnGroup.isHidden() && !this.isColumnHidden(column)) {
                    int columnWidth = columnGroup.getGroupFormat(this.gridDefinition).getSize().getWidth() + this.horizontalGap;
                    // With columns kept together, only columns up to the unclamped limit count.
                    if (this.keepColumnsTogether) {
                        if (x + columnWidth - this.horizontalGap + padding > limit) {
                            break;
                        }

                        x += columnWidth;
                    }

                    for (int i = level; i > 0; --i) {
                        // A column that leaves an ancestor ends extension at that level and
                        // deeper. Example: a following 500-wide column under the same level 1
                        // owner, gap 10, adds 510 to extraWidths[1].
                        if (this.getOwnerAt(columnGroup, i) == owners[i]) {
                            extraWidths[i] += columnWidth;
                        } else {
                            level = i - 1;
                        }
                    }

                    if (level == 0) {
                        break;
                    }
                }
            }

            for (int i = this.getColumnSpan(lastColumn); i > 0; --i) {
                CommonUtil.Assert.check(i < groupCount);
                FormattedField label = labels[i];
                if (label != null && extraWidths[i] > 0) {
                    label.setRight(label.getPosition().x + label.getSize().getWidth() + extraWidths[i]);
                }
            }

        }
    }

    /**
     * Mirror of extendLastColumnSpan for the first column of a horizontal continuation. Labels of
     * that column's ancestors are stretched left by the widths of earlier columns, back to the
     * continuation's first column, that share the same ancestors.
     */
    private void applyLeftLineAll(boolean isFirstColumn, GroupSection grid, int groupCount, FormattedField[] labels) throws FormatterException {
        if (isFirstColumn && this.isNested() && this.options.previousObject.getContinuationCount() > 0) {
            if (!((GridContinuation)this.options.previousObject).isHorizontalContinuation()) {
                return;
            }

            GroupFooterAreaFormatter firstColumn = grid.getColumn(0);
            int level = this.getColumnSpan(firstColumn);
            if (level == 0 || groupCount <= 2) {
                return;
            }

            int[] extraWidths = new int[level + 1];
            TotalGroupCell[] owners = new TotalGroupCell[level + 1];
            TotalGroupCell owner = this.totaller.getColumn(firstColumn.getIndex(), true);

            for (int i = level; i > 0; --i) {
                owners[i] = owner;
                if (owner != null) {
                    owner = owner.getParent();
                }
            }

            if (level == groupCount - 1) {
                --level;
            }

            int lowestColumn = 0;
            GridContinuation continuation = this.getGridNode();
            if (continuation != null) {
                lowestColumn = continuation.firstColumn;
            }

            for (int column = firstColumn.getIndex() - 1; column >= 0 && column >= lowestColumn; --column) {
                TotalGroupCell columnGroup = this.totaller.getColumn(column, true);
                if (!columnGroup.isHidden() && !this.isColumnHidden(column)) {
                    int columnWidth = columnGroup.getGroupFormat(this.gridDefinition).getSize().getWidth() + this.horizontalGap;

                    for (int i = level; i > 0; --i) {
                        if (this.getOwnerAt(columnGroup, i) == owners[i]) {
                            extraWidths[i] += columnWidth;
                        } else {
                            level = i - 1;
                        }
                    }

                    if (level == 0) {
                        break;
                    }
                }
            }

            for (int i = this.getColumnSpan(firstColumn); i > 0; --i) {
                CommonUtil.Assert.check(i < groupCount);
                FormattedField label = labels[i];
                if (label != null && extraWidths[i] > 0) {
                    label.setLeft(label.getPosition().x - extraWidths[i]);
                }
            }

        }
    }

    /**
     * Climbs from the group until its level is at most the given level; returns null when the
     * chain ends first.
     */
    private TotalGroupCell getOwnerAt(TotalGroupCell group, int level) {
        while (group != null && group.getLevel() > level) {
            group = group.getParent();
        }

        return group;
    }

    /**
     * Column counterpart of computeRowSizes, using label heights.
     */
    private void computeColumnSizes(int[] offsets, int[] totalOffsets, CrossTabBase definition, int groupCount) {
        int outerHeight = definition.getLineWidth(AxisDirection.COLUMN_LABEL_OUTER);
        int separatorWidth = definition.getLineWidth(AxisDirection.COLUMN_LABEL_SEPARATOR);
        CommonUtil.Assert.check(offsets != null);

        for (int i = groupCount; i > 0; --i) {
            ObjectFormat columnFormat = definition.getColumnGroupFormat(i - 1);
            if (groupCount == 1 && definition.hasGrandTotal() && columnFormat.hasTotalLabel(i - 1)) {
                offsets[i - 1] = columnFormat.getTotalLabelHeight() + outerHeight;
            } else if (i == groupCount) {
                offsets[i - 1] = columnFormat.getLabelHeight() + outerHeight;
            } else if (!columnFormat.getGroupOptions().isLabelSuppressed() && columnFormat.getFieldObject() != null) {
                if (columnFormat.getFieldObject() != null) {
                    offsets[i - 1] = offsets[i] + columnFormat.getLabelHeight() + separatorWidth;
                }
            } else {
                offsets[i - 1] = offsets[i];
            }
        }

        if (groupCount < 2) {
            totalOffsets[0] = offsets[0] - outerHeight;
        } else {
            totalOffsets[groupCount - 1] = 0;
            int outerOffset = outerHeight;

            for (int i = groupCount - 1; i > 0; --i) {
                int level = i - 1;
                ObjectFormat columnFormat = definition.getColumnGroupFormat(level);
                CommonUtil.Assert.check(columnFormat != null);
                if (!columnFormat.hasTotalLabel(level)) {
                    outerOffset = offsets[level + 1] + separatorWidth;
                } else {
                    totalOffsets[level] = offsets[level + 1] - outerOffset;
                }
            }
        }

    }

    /**
     * Merged column labels, left to right, in the same pattern as layoutRowLabels. Every field
     * label starts empty and is formatted by applyFormat when it is replaced at its level, when
     * its level is skipped, or at the end.
     */
    private void layoutColumnLabels(int groupCount, GroupSection grid, CrossTabBase definition) throws FormatterException {
        int labelRowCount = definition.getLabelRowCount(false);
        int firstColumn = definition.getFirstColumnLabelColumn();
        int[] offsets = new int[groupCount];
        CommonUtil.Assert.check(offsets != null);
        int[] totalOffsets = new int[groupCount];
        CommonUtil.Assert.check(totalOffsets != null);
        FormattedField[] fieldLabels = new FormattedField[groupCount];
        CommonUtil.Assert.check(fieldLabels != null);
        FormattedField[] totalLabels = new FormattedField[groupCount];
        CommonUtil.Assert.check(totalLabels != null);

        for (int i = groupCount - 1; i >= 0; --i) {
            fieldLabels[i] = null;
            totalLabels[i] = null;
        }

        this.computeColumnSizes(offsets, totalOffsets, definition, groupCount);
        int gridColumnCount = grid.getColumnCount();

        for (int column = 0; column < gridColumnCount; ++column) {
            GroupFooterAreaFormatter gridColumn = grid.getColumn(column);
            CommonUtil.Assert.check(gridColumn != null);
            Coordinate position = gridColumn.getPosition();
            int width = gridColumn.getWidth();
            TotalGroupCell group = this.getCellTotaller((GridBand)gridColumn);
            TotalGroupCell previousGroup = null;
            int level = group.getLevel();
            boolean showTotal = true;

            while (group != null) {
                int groupLevel = group.getLevel();
                int spanCount = this.getCellSpanCount(definition, group);
                ReportObject2 groupFormat = definition.getColumnGroupFormat(groupLevel);
                FieldObject labelField = null;
                if (!groupFormat.getGroupOptions().isLabelSuppressed() || groupLevel == groupCount - 1) {
                    labelField = groupFormat.getFieldObject();
                }

                if (!showTotal) {
                    totalLabels[groupLevel] = null;
                }

                if (labelField != null) {
                    if (fieldLabels[groupLevel] != null && group.equals(fieldLabels[groupLevel].getTotalGroup())) {
                        break;
                    }

                    FormattedField fieldLabel = this.createGridObject(grid, labelField.getSize(), group);
                    int labelOffset = definition.getLabelOffset();
                    int row = spanCount < labelOffset ? 0 : spanCount - labelOffset;
                    fieldLabel.setStartCell(row, column + firstColumn);
                    fieldLabel.setEndCell(row, column + firstColumn);
                    fieldLabel.setPosition(position.offsetY(-1 * offsets[groupLevel]));
                    fieldLabel.setHeight(groupFormat.getFieldObjectHeight());
                    fieldLabel.setWidth(width);
                    // Formats the label this one replaces at the same level.
                    this.applyFormat(fieldLabels[groupLevel]);
                    fieldLabels[groupLevel] = fieldLabel;
                }

                TextObject2 totalText = null;
                if (!groupFormat.getGroupOptions().isLabelSuppressed() && groupFormat.hasTotalLabel(groupLevel) && showTotal) {
                    totalText = groupFormat.getTotalTextObject();
                }

                if (totalText != null) {
                    FormattedField totalLabel = this.createTextObject(grid, totalText, group);
                    definition.getLabelOffset();
                    int row = spanCount;
                    if (definition.extendsLastLabel()) {
                        ++row;
                    }

                    totalLabel.setStartCell(row, column + firstColumn);
                    int endRow = labelRowCount - 1;
                    if (previousGroup != null) {
                        endRow = fieldLabels[previousGroup.getLevel()].getStartRow() - 1;
                    }

                    totalLabel.setEndCell(labelRowCount == 0 ? 0 : endRow, column + firstColumn);
                    int offsetIndex = groupLevel + 1;
                    if (definition.hasGrandTotal() && groupCount == 1) {
                        offsetIndex = 0;
                    }

                    totalLabel.setPosition(position.offsetY(-1 * offsets[offsetIndex]));
                    totalLabel.setHeight(totalOffsets[groupLevel]);
                    totalLabel.setWidth(width);
                    if (!totalLabel.equals(totalLabels[groupLevel])) {
                        totalLabels[groupLevel] = totalLabel;
                    }
                }

                previousGroup = group;
                group = group.getParent();
                if (group != null && group.getLevel() != groupLevel - 1) {
                    for (int i = group.getLevel() + 1; i < groupLevel; ++i) {
                        this.applyFormat(fieldLabels[i]);
                        fieldLabels[i] = null;
                    }
                }

                showTotal = group != null && groupLevel - group.getLevel() > 1;
            }

            // Ancestor labels ending left of this column's own label are extended right by one
            // column. With merging, totals extend into the next column across a shared edge.
            for (int i = 0; i < level; ++i) {
                if (fieldLabels[i] != null && fieldLabels[i].getEndColumn() < fieldLabels[level].getEndColumn()) {
                    fieldLabels[i].setRight(position.x + width);
                    fieldLabels[i].setEndColumn(fieldLabels[i].getEndColumn() + 1);
                }

                if (grid.isMergingLabels() && totalLabels[i] != null) {
                    int nextColumn = column + 1;
                    if (nextColumn < grid.getColumnCount() && isSharedEdge(grid.getColumn(column), grid.getColumn(nextColumn), i, this.totaller)) {
                        totalLabels[i].setRight(position.x + width + grid.getColumn(nextColumn).getWidth());
                        totalLabels[i].setEndColumn(totalLabels[i].getEndColumn() + 1);
                    }
                }
            }

            this.applyLeftLineAll(column == 0, grid, groupCount, fieldLabels);
            this.extendLastColumnSpan(column == grid.getColumnCount() - 1, grid, groupCount, fieldLabels);
        }

        for (int i = 0; i < groupCount; ++i) {
            this.applyFormat(fieldLabels[i]);
        }

    }

    /**
     * Adds grid lines in a fixed order: row and column separators, label borders, then edge lines.
     * Top, bottom and left lines are added only when the section has a leading edge. Band
     * separators for banded labels are drawn when visible and there are at least two bands; row
     * ones also need a leading edge.
     */
    protected void formatSection(GroupSection grid) throws FormatterException {
        this.applyRowLines(grid);
        this.applyColumnLines(grid);
        this.applyObjectBorders(grid);
        if (grid.hasLeadingEdge()) {
            this.applyTopLine(grid);
            applyBottomLine(grid);
            this.applyLeftLine(grid);
        }

        this.applyRightLine(grid);
        this.applyInnerLine(grid);
        this.applyCenterLine(grid);
        applyTrailingLine(grid);
        this.applyLeadingLine(grid);
        this.applyEdgeLine(grid);
        this.applyHeaderLine(grid);
        int rowBandCount = this.gridDefinition.getRowBandCount();
        if (this.gridDefinition.isLineVisible(AxisDirection.ROW_LABEL_SEPARATOR) && this.gridDefinition.usesBandedRowLabels() && grid.hasLeadingEdge() && rowBandCount > 1) {
            this.applyBorderLines(true, grid);
        }

        int columnBandCount = this.gridDefinition.getColumnBandCount();
        if (this.gridDefinition.isLineVisible(AxisDirection.COLUMN_LABEL_SEPARATOR) && this.gridDefinition.usesBandedColumnLabels() && columnBandCount > 1) {
            this.applyBorderLines(false, grid);
        }

    }

    /**
     * Separator of every row band except the first, added as horizontal lines; a band may return
     * no line.
     */
    private void applyRowLines(GroupSection grid) {
        AxisKind lineSettings = this.gridDefinition.getLineSettings();
        AxisDirection direction = AxisDirection.ROW_SEPARATOR;
        if (this.gridDefinition.isLineVisible(direction)) {
            LineFormat lineFormat = lineSettings.getLineFormat(direction);

            for (int i = 0; i < grid.getRowCount(); ++i) {
                if (i != 0) {
                    DetailSection line = grid.getRow(i).getSeparatorLine(lineFormat);
                    if (line != null) {
                        addBorderEdge(grid, line, direction);
                    }
                }
            }

        }
    }

    /**
     * Separator of every column band except the first, added as vertical lines.
     */
    private void applyColumnLines(GroupSection grid) {
        AxisKind lineSettings = this.gridDefinition.getLineSettings();
        AxisDirection direction = AxisDirection.COLUMN_SEPARATOR;
        if (this.gridDefinition.isLineVisible(direction)) {
            LineFormat lineFormat = lineSettings.getLineFormat(direction);

            for (int i = 0; i < grid.getColumnCount(); ++i) {
                if (i != 0) {
                    DetailSection line = grid.getColumn(i).getSeparatorLine(lineFormat);
                    if (line != null) {
                        addBorderLine(grid, line, direction);
                    }
                }
            }

        }
    }

    private void applyObjectBorders(GroupSection grid) {
        int labelCount = grid.getLabelCount();

        for (int i = 0; i < labelCount; ++i) {
            this.applyObjectBorderLines(grid, grid.getLabel(i));
        }

    }

    /**
     * Moves each label's borders to the label's position. Row label borders use the row label
     * directions, and column label borders the column label ones.
     */
    protected void applyObjectBorderLines(GroupSection grid, FormattedField label) {
        DetailSection horizontalLine = label.getHorizontalBorder();
        if (horizontalLine != null) {
            horizontalLine.position = label.getPosition();
            AxisDirection direction;
            if (label.isRowLabel()) {
                direction = AxisDirection.ROW_LABEL_HORIZONTAL;
            } else {
                direction = AxisDirection.COLUMN_LABEL_SEPARATOR;
            }

            addBorderEdge(grid, horizontalLine, direction);
        }

        DetailSection verticalLine = label.getVerticalBorder();
        if (verticalLine != null) {
            verticalLine.position = label.getPosition();
            AxisDirection direction;
            if (label.isRowLabel()) {
                direction = AxisDirection.ROW_LABEL_SEPARATOR;
            } else {
                direction = AxisDirection.COLUMN_LABEL_VERTICAL;
            }

            addBorderLine(grid, verticalLine, direction);
        }

    }

    private void applyTopLine(GroupSection grid) {
        DetailSection line = grid.getTopLine();
        if (line != null) {
            addBorderEdge(grid, line, AxisDirection.COLUMN_LABEL_INNER);
        }

    }

    static void applyBottomLine(GroupSection grid) {
        DetailSection line = grid.getBottomLine();
        if (line != null) {
            addBorderEdge(grid, line, AxisDirection.HEADER_BOTTOM);
        }

    }

    private void applyLeftLine(GroupSection grid) {
        DetailSection line = grid.getLeftLine();
        if (line != null) {
            addBorderLine(grid, line, AxisDirection.HEADER_SIDE);
        }

    }

    private void applyRightLine(GroupSection grid) {
        DetailSection line = grid.getRightLine();
        if (line != null) {
            addBorderLine(grid, line, AxisDirection.ROW_LABEL_OUTER);
        }

    }

    private void applyInnerLine(GroupSection grid) {
        DetailSection line = grid.getInnerLine();
        if (line != null) {
            addBorderEdge(grid, line, AxisDirection.INNER_HORIZONTAL);
        }

    }

    private void applyCenterLine(GroupSection grid) {
        DetailSection line = grid.getCenterLine();
        if (line != null) {
            addBorderLine(grid, line, AxisDirection.ROW_LABEL_INNER);
        }

    }

    static void applyTrailingLine(GroupSection grid) {
        DetailSection line = grid.getTrailingLine();
        if (line != null) {
            addBorderLine(grid, line, AxisDirection.INNER_VERTICAL);
        }

    }

    private void applyLeadingLine(GroupSection grid) {
        DetailSection line = grid.getLeadingLine();
        if (line != null) {
            addBorderEdge(grid, line, AxisDirection.COLUMN_LABEL_OUTER);
        }

    }

    private void applyEdgeLine(GroupSection grid) {
        DetailSection line = grid.getEdgeLine();
        if (line != null) {
            addBorderEdge(grid, line, AxisDirection.BOTTOM_EDGE);
        }

    }

    private void applyHeaderLine(GroupSection grid) {
        DetailSection line = grid.getHeaderLine();
        if (line != null) {
            addBorderLine(grid, line, AxisDirection.RIGHT_EDGE);
        }

    }

    /**
     * Row band separators are added as vertical lines, column band separators as horizontal ones.
     */
    private void applyBorderLines(boolean rows, GroupSection grid) {
        for (DetailSection line : (List<DetailSection>)grid.getLabelSeparatorLines(rows)) {
            if (line != null) {
                if (rows) {
                    addBorderLine(grid, line, AxisDirection.ROW_LABEL_SEPARATOR);
                    continue;
                }

                addBorderEdge(grid, line, AxisDirection.COLUMN_LABEL_SEPARATOR);
            }
        }

    }

    /**
     * Vertical grid line. The start is pulled back by the line's thickness and leading offset; the
     * end runs down from the position by the length, plus the extension when extended. Example: y
     * 500, length 400, extension 30, extended: the end y is 930.
     */
    static void addBorderLine(GroupSection grid, DetailSection line, AxisDirection direction) {
        Coordinate position = line.position;
        int leadingOffset = line.leadingOffset;
        int thickness = line.getThickness();
        int length = line.length;
        int extension = line.extension;
        boolean extended = line.extended;
        Coordinate start = position.offset(-1 * thickness, -1 * leadingOffset);
        Coordinate end = position.offsetY(length + (extended ? extension : 0));
        grid.addLine(new FormattedGridLine(grid, start, end, direction));
    }

    /**
     * Horizontal counterpart: the start is pulled back by the leading offset and thickness, and
     * the end runs right by the length plus any extension.
     */
    static void addBorderEdge(GroupSection grid, DetailSection line, AxisDirection direction) {
        Coordinate position = line.position;
        int leadingOffset = line.leadingOffset;
        int thickness = line.getThickness();
        int length = line.length;
        int extension = line.extension;
        boolean extended = line.extended;
        Coordinate start = position.offset(-leadingOffset, -thickness);
        Coordinate end = position.offsetX(length + (extended ? extension : 0));
        grid.addLine(new FormattedGridLine(grid, start, end, direction));
    }

    /**
     * A band's index is a totaller row or column number, depending on the band's axis.
     */
    private static TotalGroupCell getTotallerObject(CrossTabCursor totaller, GridBand band) {
        return band.isRow() ? totaller.getRow(band.getIndex(), true) : totaller.getColumn(band.getIndex(), true);
    }

    protected TotalGroupCell getCellTotaller(GridBand band) {
        return getTotallerObject(this.totaller, band);
    }

    /**
     * The row band's group level, used as the deepest level that row's labels reach.
     */
    private int getRowSpan(GroupHeaderAreaFormatter gridRow) {
        return this.totaller.getRow(gridRow.getIndex(), true).getLevel();
    }

    private int getColumnSpan(GroupFooterAreaFormatter gridColumn) {
        return this.totaller.getColumn(gridColumn.getIndex(), true).getLevel();
    }

    /**
     * Counts the levels above the group whose labels are not suppressed, on the group's axis.
     * Example: a group at level 3 with level 1 suppressed gives 2.
     */
    private int getCellSpanCount(CrossTabBase definition, TotalGroupCell group) {
        int count = 0;
        GroupDefinitions groups = this.gridDefinition.getGroupDefinitions();
        int level = group.getLevel();

        for (int i = 0; i < level; ++i) {
            boolean suppressed;
            if (group.isRow()) {
                suppressed = groups.getRowGroup(i).getGroupOptions().isLabelSuppressed();
            } else {
                suppressed = groups.getColumnGroup(i).getGroupOptions().isLabelSuppressed();
            }

            if (!suppressed) {
                ++count;
            }
        }

        return count;
    }

    /**
     * First row at or after startRow that isRowHidden does not hide, or -1. Group hiding is
     * checked separately in makeCells.
     */
    private int findNextVisibleRow(int startRow) throws FormatterException {
        int totalRows = this.totaller.getRowCount();

        for (int row = startRow; row < totalRows; ++row) {
            if (!this.isRowHidden(row)) {
                return row;
            }
        }

        return -1;
    }

    private int findNextVisibleColumn(int startColumn) throws FormatterException {
        int totalColumns = this.totaller.getColumnCount();

        for (int column = startColumn; column < totalColumns; ++column) {
            if (!this.isColumnHidden(column)) {
                return column;
            }
        }

        return -1;
    }

    /**
     * Exclusion hooks. Each returns false here, so unless a subclass overrides them only hidden
     * grand totals are skipped.
     */
    protected boolean isRowExcluded(int row) throws FormatterException {
        return false;
    }

    protected boolean isColumnExcluded(int column) throws FormatterException {
        return false;
    }

    protected boolean isColumnSpanExcluded(int level) {
        return false;
    }

    protected boolean isRowSpanExcluded(int level) {
        return false;
    }

    /**
     * A level-0 row counts as the grand total and is hidden when the definition hides the row
     * grand total. Otherwise the span hook, then the per-row hook, decides.
     */
    private boolean isRowHidden(int row) throws FormatterException {
        int level = this.totaller.getRow(row, true).getLevel();
        if (this.totaller.getRowCount() > 0 && this.gridDefinition.isRowGrandTotalHidden() && level == 0) {
            return true;
        } else if (this.isRowSpanExcluded(level)) {
            return true;
        } else {
            return this.isRowExcluded(row);
        }
    }

    /**
     * Column counterpart of isRowHidden.
     */
    private boolean isColumnHidden(int column) throws FormatterException {
        int level = this.totaller.getColumn(column, true).getLevel();
        if (this.totaller.getColumnCount() > 0 && this.gridDefinition.isColumnGrandTotalHidden() && level == 0) {
            return true;
        } else if (this.isColumnSpanExcluded(level)) {
            return true;
        } else {
            return this.isColumnExcluded(column);
        }
    }

    /**
     * True when each cell in the column fits its cell definition; stops at the first that does
     * not.
     */
    protected boolean fitsInColumn(int column) throws TotallerException {
        int totalRows = this.totaller.getRowCount();

        for (int row = 0; row < totalRows; ++row) {
            TotalCell cell = this.totaller.getCell(row, column);
            int rowLevel = cell.getRowLevel();
            int columnLevel = cell.getColumnLevel();
            if (!cell.fits(this.gridDefinition.getCell(rowLevel, columnLevel))) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when each cell in the row fits its cell definition; stops at the first that does not.
     */
    protected boolean fitsInRow(int row) throws TotallerException {
        int totalColumns = this.totaller.getColumnCount();

        for (int column = 0; column < totalColumns; ++column) {
            TotalCell cell = this.totaller.getCell(row, column);
            int rowLevel = cell.getRowLevel();
            int columnLevel = cell.getColumnLevel();
            if (!cell.fits(this.gridDefinition.getCell(rowLevel, columnLevel))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Built once on first use from the options as they are then, including the page-top flag.
     * Later changes to it, such as an override size, persist for every caller.
     */
    protected FormatState getFormatOptions() {
        if (this.formatOptions == null) {
            this.formatOptions = this.cellFormatter.createFormatState(this.options.printContext, this.options.pageContext, this.options.minimal, this.options.outputContext, this.options.resourceContext, null, null, this.options.isAtPageTop(), this.options.layoutContext, this.options.renderMode, this.options.showAllFields);
        }

        return this.formatOptions;
    }

    /**
     * Returns the same helper each time, reset on every call after the first, so a helper must not
     * be kept across calls.
     */
    protected PageFormatOptions getStateHelper() {
        if (this.stateHelper == null) {
            this.stateHelper = new PageFormatOptions();
        } else {
            this.stateHelper.reset();
        }

        return this.stateHelper;
    }

    /**
     * May return a map that cacheFormat created, letting a caller keep the cached cell formats.
     */
    protected Map getCellFormats() {
        return this.cellFormats;
    }
}
