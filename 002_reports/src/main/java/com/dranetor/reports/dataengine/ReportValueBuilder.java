/*
 * Builds ValueGrid chart data for a report object from one of three sources, chosen in buildValues
 * by the kind index of the object's chart node. Kind 0 opens a RecordCursor and feeds it into a
 * totaller ChartValueGrid, then turns the result into a list grid or a summary grid. Kind 1 reads
 * a CrossTabRange of totals and lays it out as a totals row, a one-level grid or a two-level grid.
 * Kind 2 asks the data section for a CrossTabCursor and reads its header cells and values
 * according to the field's orientation. Checked failures are rewrapped as DataEngineException or
 * FieldException so each caller sees its own exception type.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.AreaPairContainer;
import com.dranetor.reports.reportdefinition.CellRange;
import com.dranetor.reports.reportdefinition.ChartDefinitionBase;
import com.dranetor.reports.reportdefinition.ChartNode;
import com.dranetor.reports.reportdefinition.ChartNodeKind;
import com.dranetor.reports.reportdefinition.ChartStyle2;
import com.dranetor.reports.reportdefinition.ConditionalColorRule;
import com.dranetor.reports.reportdefinition.CrossTabReportObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FieldException;
import com.dranetor.reports.reportdefinition.GraphObject;
import com.dranetor.reports.reportdefinition.GroupDefinition2;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportObjectBase;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.reportdefinition.ValueGridField;
import com.dranetor.reports.totaller.ChartValueGrid;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.CrossTabRange;
import com.dranetor.reports.totaller.TotalGroupCell;
import com.dranetor.reports.totaller.TotalRow;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.crosstab.ChartGridBuilder;
import com.dranetor.reports.totaller.layout.SummaryChart;

import java.awt.Color;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Has no fields, so every build method works only from its arguments and the objects reachable
 * from them.
 */
class ReportValueBuilder
{

    ReportValueBuilder()
    {
    }

    /**
     * Any kind index other than 0, 1 or 2 throws IllegalArgumentException; a null result means
     * there is nothing to chart for this key and detail section.
     */
    ValueGrid buildValues(ReportObjectBase reportObject, GridChartKey gridKey, DetailSection detailSection, CursorFactory cursorFactory) throws DataEngineException
    {
        ChartNode chartNode = reportObject.getArea().getChartNode();
        switch(chartNode.getKind().getIndex())
        {
        default:
            throw new IllegalArgumentException();

        case 0:
            DataSection owner = gridKey.getOwner();
            int startIndex = gridKey.getStartIndex();
            Object valueGrid = null;
            try
            {
                // A FieldException from building the grid out of records is rewrapped so callers
                // only handle DataEngineException.
                valueGrid = createValueGridFromContext(owner, startIndex, reportObject, detailSection, cursorFactory);
            }
            catch(FieldException e)
            {
                throw new DataEngineException(e);
            }
            return ((ValueGrid) (valueGrid));

        case 1:
            DataSection totalsOwner = gridKey.getOwner();
            int workingEnd = detailSection.getWorkingEnd();
            int nestingDepth = chartNode.getNestingDepth();
            // The node's nesting depth picks the totals level, bounded by the detail section's
            // working end; a missing range yields a null grid rather than an empty one.
            CrossTabRange range = totalsOwner.getTotal(nestingDepth, workingEnd);
            if(range == null)
                return null;
            try
            {
                // The nesting depth doubles as the start level, which buildSummaryGrid uses to
                // decide between the grouped and the simple layout.
                return buildSummaryGrid(reportObject, nestingDepth, range);
            }
            catch(TotallerException e)
            {
                throw new DataEngineException(e);
            }

        case 2:
            // Kind 2 leaves the switch and continues below, where the chart node must be a
            // ValueGridField for the cast to succeed.
            break;
        }
        CrossTabReportObject crossTab = ((ValueGridField)chartNode).getCrossTab();
        DataSection owner = gridKey.getOwner();
        int workingEnd = detailSection.getWorkingEnd();
        Object crossTabCursor = null;
        try
        {
            // The owner builds a cursor over the cross-tab summary up to the working end; it may
            // return null, in which case buildFromTotaller returns null too.
            crossTabCursor = owner.createSummary(workingEnd, crossTab, detailSection, cursorFactory);
        }
        catch(FieldException e)
        {
            throw new DataEngineException(e);
        }
        return buildFromTotaller(reportObject, ((CrossTabCursor) (crossTabCursor)));
    }

    /**
     * A null range gives null; otherwise the container's settings choose one of three fills, each
     * starting from a fresh grid that must have exactly one page.
     */
    public ValueGrid buildSummaryGrid(ReportObjectBase reportObject, int startLevel, CrossTabRange range)
        throws TotallerException
    {
        if(range == null)
            return null;
        ChartDefinitionBase chartDefinition = reportObject.getArea();
        AreaPairContainer container = (AreaPairContainer)chartDefinition.getChartNode();
        container.getAreaCount();
        ValueGrid grid = ValueGrid.create(reportObject);
        com.dranetor.reports.common.CommonUtil.Assert.check(grid.getPageCount() == 1);
        int level = startLevel;
        boolean suppressed = container.getSuppressed();
        // A suppressed container collapses to a single totals row read from the range itself,
        // skipping the group layouts.
        if(suppressed)
        {
            fillTotalsRow(grid, chartDefinition, range);
            return grid;
        }
        // Reached only when not suppressed; with zero group conditions no grid is built and null
        // is returned.
        if(container.getConditionCount() == 0 && !suppressed)
            return null;
        // The grouped layout is used only when the start level is not the last defined level and
        // the first child range has children of its own. Example: start 0 with a definition total
        // of 2 gives levelEnd = 2, so level 0 qualifies.
        int levelEnd = level + container.getDefinitionTotal();
        // The range must have at least one child, since its grandchild count decides the layout.
        CrossTabRange firstChild = range.getChild(0);
        com.dranetor.reports.common.CommonUtil.Assert.check(firstChild != null);
        int grandchildCount = firstChild.getChildCount();
        // Nested groups below the first level produce a two-level grid
        if(level != levelEnd - 1 && grandchildCount != 0)
            fillGroupedGrid(grid, chartDefinition, range);
        else
            fillSimpleGrid(grid, chartDefinition, range);
        return grid;
    }

    /**
     * Each outer child range becomes one row, with its value added and its text used as row
     * header; each inner child becomes a column found or created by header text, so equal inner
     * headers under different outer ranges share a column. Every cell stores one value per area,
     * addressed by level.
     */
    private void fillGroupedGrid(ValueGrid grid, ChartDefinitionBase chartDefinition, CrossTabRange range)
        throws TotallerException
    {
        AreaPairContainer container = (AreaPairContainer)chartDefinition.getChartNode();
        int areaCount = container.getAreaCount();
        boolean hasOwnData = chartDefinition.hasOwnData();
        int conditionCount = container.getConditionCount();
        // Exactly two group conditions are required, matching the two nesting levels read below.
        com.dranetor.reports.common.CommonUtil.Assert.check(conditionCount == 2);
        int outerCount = range.getChildCount();
        // Tracks the highest column already coloured; new headers get ever larger indices, so each
        // column is coloured once, when it first appears. Example: after columns 0 and 1 are
        // coloured, a later inner header mapping back to 0 is not coloured again.
        int lastColouredColumn = -1;
        // Locale of the report document, used to parse header text back into typed values.
        Locale locale = grid.getDefinition().getArea().getDocument().getLocale();
        // Sized from the outer count; further columns appear as assignGroupIndex meets new inner
        // headers.
        grid.initialize(1, outerCount);
        // One level per area, so setValueAtLevel can hold every area's summary in the same cell.
        grid.setLevelCount(areaCount);
        for(int outer = 0; outer < outerCount; outer++)
        {
            CrossTabRange outerRange = range.getChild(outer);
            com.dranetor.reports.common.CommonUtil.Assert.check(outerRange != null);
            String outerText = outerRange.getText();
            com.dranetor.reports.common.value.FieldValue outerValue = outerRange.getValue();
            // When the range carries no value but has non-empty text, the text is parsed using the
            // type of the first (outer) group condition.
            if(outerValue == null && outerText.length() > 0)
                outerValue = parseFormattedValue(locale, container.getGroupCondition(0), outerText);
            grid.addValue(outerValue);
            grid.setRowHeader(outer, outerText);
            if(conditionCount == 1 && hasOwnData)
                applyConditionalColor(outerRange, grid, outer, true);
            int innerCount = outerRange.getChildCount();
            int column = 0;
            for(int inner = 0; inner < innerCount; inner++)
            {
                CrossTabRange innerRange = outerRange.getChild(inner);
                String innerText = innerRange.getText();
                com.dranetor.reports.common.value.FieldValue innerValue = innerRange.getValue();
                // Inner text is parsed with the second group condition's type; unlike the outer
                // check, empty text is still parsed here.
                if(innerValue == null && innerText != null)
                    innerValue = parseFormattedValue(locale, container.getGroupCondition(1), innerText);
                com.dranetor.reports.common.CommonUtil.Assert.check(container.getGroupCondition(1) != null);
                grid.addUniqueValue(innerValue);
                // Only the very first inner cell of the first outer range writes its header at
                // column 0 directly; all later cells look up or append a column by header text.
                column = assignGroupIndex(outer == 0 && inner == 0, column, grid, innerText);
                if(hasOwnData && column > lastColouredColumn)
                {
                    applyConditionalColor(innerRange, grid, column, false);
                    lastColouredColumn = column;
                }
                for(int area = 0; area < areaCount; area++)
                {
                    SummaryField2 areaField = container.getArea(area);
                    com.dranetor.reports.common.value.FieldValue areaValue = innerRange.getFieldValue(areaField);
                    // Stores the area's summary at column, outer row and area level.
                    grid.setValueAtLevel(column, outer, area, areaValue);
                }

            }

        }

    }

    // Returns the column index for the header, appending a new column when it is not yet present
    private int assignGroupIndex(boolean first, int index, ValueGrid grid, String header)
    {
        // The first call trusts the passed index and writes the header there without a lookup.
        if(first)
            grid.setColumnHeader(index, header);
        else
        {
            // Later calls reuse the column whose header matches. Example: headers "A", "B", "A"
            // map to 0, a newly appended index, then 0 again.
            index = grid.indexOfColumnHeader(header);
            if(index == -1)
            {
                // An unseen header is appended at the current count, and the grid grows by one
                // before the header is written.
                index = grid.getRowCount();
                grid.growRows(index + 1);
                grid.setColumnHeader(index, header);
            }
        }
        return index;
    }

    /**
     * One column per area and one row per child range; each cell holds that child's summary for
     * the area.
     */
    private void fillSimpleGrid(ValueGrid grid, ChartDefinitionBase chartDefinition, CrossTabRange range)
        throws TotallerException
    {
        AreaPairContainer container = (AreaPairContainer)chartDefinition.getChartNode();
        int areaCount = container.getAreaCount();
        int rowCount = range.getChildCount();
        grid.initialize(areaCount, rowCount);
        boolean hasOwnData = chartDefinition.hasOwnData();
        int conditionCount = container.getConditionCount();
        Locale locale = grid.getDefinition().getArea().getDocument().getLocale();
        for(int area = 0; area < areaCount; area++)
        {
            SummaryField2 areaField = container.getArea(area);
            String header = areaField.getBaseName();
            // For a GROUP container whose area is sorted ascending, the header comes from the
            // area's underlying field instead of the summary's own base name.
            if(container.getKind() == ChartNodeKind.GROUP && ((GroupDefinition2)container).isSortAscending(area))
            {
                FieldDefinition2 field = areaField.getField();
                com.dranetor.reports.common.CommonUtil.Assert.check(field != null);
                header = field.getBaseName();
            }
            grid.setColumnHeader(area, header);
        }

        for(int row = 0; row < rowCount; row++)
        {
            CrossTabRange rowRange = range.getChild(row);
            com.dranetor.reports.common.CommonUtil.Assert.check(rowRange != null);
            String rowText = rowRange.getText();
            com.dranetor.reports.common.value.FieldValue rowValue = rowRange.getValue();
            // Same rule as the grouped layout: non-empty text without a value is parsed with the
            // first group condition's type.
            if(rowValue == null && rowText.length() != 0)
                rowValue = parseFormattedValue(locale, container.getGroupCondition(0), rowText);
            grid.addValue(rowValue);
            grid.setRowHeader(row, rowText);
            // Row colouring applies only with a single group condition and when the chart
            // definition has its own data.
            if(conditionCount == 1 && hasOwnData)
                applyConditionalColor(rowRange, grid, row, true);
            for(int area = 0; area < areaCount; area++)
                grid.setValue(area, row, rowRange.getFieldValue(container.getArea(area)));

        }

    }

    /**
     * Writes one row with an empty header whose cells hold each area's total taken directly from
     * the range; the range must have no children.
     */
    private void fillTotalsRow(ValueGrid grid, ChartDefinitionBase chartDefinition, CrossTabRange range)
        throws TotallerException
    {
        AreaPairContainer container = (AreaPairContainer)chartDefinition.getChartNode();
        int areaCount = container.getAreaCount();
        boolean suppressed = container.getSuppressed();
        com.dranetor.reports.common.CommonUtil.Assert.check(suppressed);
        int childCount = range.getChildCount();
        // The grid is filled only for a suppressed container, matching the check above.
        if(suppressed)
        {
            grid.initialize(areaCount, 1);
            com.dranetor.reports.common.CommonUtil.Assert.check(childCount == 0);
            grid.setRowHeader(0, "");
            for(int k = 0; k < areaCount; k++)
            {
                SummaryField2 areaField = container.getArea(k);
                com.dranetor.reports.common.value.FieldValue areaValue = range.getFieldValue(areaField);
                grid.setValue(k, 0, areaValue);
                grid.setColumnHeader(k, areaField.getBaseName());
            }

        }
    }

    /**
     * Turns the totaller's list form into a grid: one column per area, one row per TotalRow, with
     * each row's label as header and its colour applied when the definition has its own data.
     */
    public ValueGrid buildListValues(ReportObjectBase reportObject, ArrayList rows)
        throws TotallerException
    {
        ValueGrid grid = ValueGrid.create(reportObject);
        ChartDefinitionBase chartDefinition = grid.getDefinition().getArea();
        GroupDefinition2 groupDefinition = (GroupDefinition2)chartDefinition.getChartNode();
        int rowCount = rows.size();
        int areaCount = groupDefinition.getAreaCount();
        grid.initialize(areaCount, rowCount);
        // Values are cleared first, and colours too when own data is used, so nothing from an
        // earlier fill survives.
        grid.clearValues();
        boolean hasOwnData = chartDefinition.hasOwnData();
        if(hasOwnData)
            grid.clearColors();
        for(int k = 0; k < areaCount; k++)
        {
            SummaryField2 areaField = groupDefinition.getArea(k);
            // Null areas keep no header; their column still receives values below.
            if(areaField != null)
            {
                FieldDefinition2 field = areaField.getField();
                com.dranetor.reports.common.CommonUtil.Assert.check(field != null);
                grid.setColumnHeader(k, field.getBaseName());
            }
        }

        for(int l = 0; l < rowCount; l++)
        {
            // Every list element must be a TotalRow, or the cast fails.
            TotalRow row = (TotalRow)rows.get(l);
            grid.setRowHeader(l, row.getLabel());
            if(hasOwnData)
            {
                java.awt.Color color = row.getColor();
                if(color != null)
                    grid.setColor(l, true, color);
            }
            for(int area = 0; area < areaCount; area++)
                grid.setValue(area, l, row.getValueAt(area));

        }

        return grid;
    }

    /**
     * Returns false with no colour set when the definition is not a GraphObject, has no chart
     * style, or the style has no grid definition list.
     */
    boolean applyConditionalColor(CrossTabRange range, ValueGrid grid, int index, boolean isRow)
        throws TotallerException
    {
        ReportObjectBase reportObject = grid.getDefinition();
        if(reportObject == null)
            return false;
        GraphObject graph = null;
        if(reportObject instanceof GraphObject)
            graph = (GraphObject)reportObject;
        if(graph == null)
            return false;
        ChartStyle2 chartStyle = graph.getGraphProperties();
        List list = null;
        if(chartStyle != null)
            list = chartStyle.getGridDefinitions();
        if(list == null)
            return false;
        ChartNode chartNode = grid.getDefinition().getArea().getChartNode();
        com.dranetor.reports.common.CommonUtil.Assert.check(chartNode instanceof AreaPairContainer);
        AreaPairContainer container = (AreaPairContainer)chartNode;
        int definitionCount = container.getDefinitionCount();
        com.dranetor.reports.common.CommonUtil.Assert.check(definitionCount >= 1);
        FieldDefinition2 groupCondition;
        // A single definition tests against group condition 0; with more, condition 1 (the inner
        // group) is used, matching the column colouring in the grouped layout.
        if(definitionCount == 1)
            groupCondition = container.getGroupCondition(0);
        else
            groupCondition = container.getGroupCondition(1);
        com.dranetor.reports.common.CommonUtil.Assert.check(groupCondition != null);
        int areaCount = container.getAreaCount();
        java.awt.Color color = null;
        com.dranetor.reports.common.value.FieldValue groupValue = range.getValue();
        int ruleCount = list.size();
        // Rules are tried in list order and the first non-null colour wins.
        for(int rule = 0; rule < ruleCount; rule++)
        {
            ConditionalColorRule colorRule = (ConditionalColorRule)list.get(rule);
            // Each rule first tests the range's own group value against the group condition.
            color = colorRule.getColorFor(groupCondition, groupValue);
            if(color != null)
                break;
            // Failing that, a row of a chart with exactly one area also tests the area's summary
            // value against the rule.
            if(range != null && areaCount == 1 && isRow)
            {
                SummaryField2 areaField = container.getArea(0);
                if(areaField == null)
                    return false;
                com.dranetor.reports.common.value.FieldValue summaryValue = range.getFieldValue(areaField);
                if(summaryValue == null)
                    return false;
                FieldDefinition2 ruleField = areaField;
                // For a kind-0 container sorted ascending on the area, the rule is tested against
                // the underlying field rather than the summary field.
                if(container.getKind().getIndex() == 0)
                {
                    com.dranetor.reports.common.CommonUtil.Assert.check(container instanceof GroupDefinition2);
                    if(((GroupDefinition2)container).isSortAscending(0))
                        ruleField = areaField.getField();
                }
                color = colorRule.getColorFor(ruleField, summaryValue);
                if(color != null)
                    break;
            }
        }

        if(color != null)
        {
            // isRow true colours row index, false colours column index.
            grid.setColor(index, isRow, color);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Orientation indices 0 and 1 give a cross-tab grid read by column or by row; 2 and 3 give a
     * simple grid the same way; index 4 and a null cursor yield null.
     */
    private ValueGrid buildFromTotaller(ReportObjectBase reportObject, CrossTabCursor cursor)
        throws DataEngineException
    {
        if(cursor == null)
            return null;
        ValueGridField gridField = (ValueGridField)reportObject.getArea().getChartNode();
        switch(gridField.getEffectiveOrientation().getIndex())
        {
        default:
            // Any other orientation fails the assertion and, if execution continues, also returns
            // null.
            com.dranetor.reports.common.CommonUtil.Assert.check(false);
            break;

        case 0:
            return buildCrosstabGrid(reportObject, cursor, false);

        case 1:
            return buildCrosstabGrid(reportObject, cursor, true);

        case 2:
            return buildSimpleGrid(reportObject, cursor, false);

        case 3:
            return buildSimpleGrid(reportObject, cursor, true);

        case 4:
            break;
        }
        return null;
    }

    /**
     * A two-dimensional field maps level-1 cells on the chosen axis to rows and each cell's
     * children to columns, taking values from the last line of the cursor; other fields fall back
     * to buildSimpleGrid. No row cells leaves the grid null.
     */
    private ValueGrid buildCrosstabGrid(ReportObjectBase reportObject, CrossTabCursor cursor, boolean byRow)
        throws DataEngineException
    {
        ValueGrid grid = null;
        ValueGridField gridField = (ValueGridField)reportObject.getArea().getChartNode();
        CrossTabReportObject crossTab = gridField.getCrossTab();
        FieldDefinition2 selectedField = gridField.getSelectedField();
        if(gridField.isTwoDimensional())
        {
            List rowCells = cursor.getCells(byRow, 1);
            int rowCount = rowCells.size();
            if(rowCount > 0)
            {
                grid = ValueGrid.create(reportObject);
                grid.initialize(1, rowCount);
                for(int j = 0; j < rowCount; j++)
                {
                    TotalGroupCell rowCell = (TotalGroupCell)rowCells.get(j);
                    rowCell.getIndex();
                    try
                    {
                        grid.setRowHeader(j, getCellText(crossTab, cursor, rowCell, byRow));
                        int column = 0;
                        int childCount = rowCell.getChildCount();
                        for(int child = 0; child < childCount; child++)
                        {
                            TotalGroupCell childCell = rowCell.getChild(child);
                            int childIndex = childCell.getIndex();
                            // Children of different row cells with equal header text share a
                            // column, in the same way as in the grouped layout.
                            column = assignGroupIndex(child == 0 && j == 0, column, grid, getCellText(crossTab, cursor, childCell, byRow));
                            // The child's index picks the value from the last row or column of the
                            // cursor, which holds the totals for that child.
                            grid.setValue(column, j, getRangeByIndex(cursor, childIndex, byRow).getValue(selectedField));
                        }

                    }
                    catch(FieldException e)
                    {
                        throw new DataEngineException(e);
                    }
                }

            }
        } else
        {
            grid = buildSimpleGrid(reportObject, cursor, byRow);
        }
        return grid;
    }

    /**
     * byRow true reads column index of the last row, otherwise row index of the last column.
     * Example: with 5 rows the cell is (4, index).
     */
    private CellRange getRangeByIndex(CrossTabCursor cursor, int index, boolean byRow)
    {
        int count = 0;
        if(byRow)
        {
            count = cursor.getRowCount();
            return cursor.getCell(count - 1, index);
        } else
        {
            count = cursor.getColumnCount();
            return cursor.getCell(index, count - 1);
        }
    }

    private CellRange getRange(CrossTabCursor cursor, int axisIndex, int crossIndex, boolean byRow)
    {
        // byRow swaps the argument order, so callers can pass (axis index, cross index) whatever
        // the orientation.
        if(byRow)
            return cursor.getCell(axisIndex, crossIndex);
        else
            return cursor.getCell(crossIndex, axisIndex);
    }

    /**
     * Rows come from level-1 cells on the chosen axis, columns from the opposite axis at level 1
     * for two-dimensional fields and level 0 otherwise; each cell reads the selected field at the
     * crossing. Returns null when there are no row cells.
     */
    private ValueGrid buildSimpleGrid(ReportObjectBase reportObject, CrossTabCursor cursor, boolean byRow)
        throws DataEngineException
    {
        ValueGrid grid = null;
        ValueGridField gridField = (ValueGridField)reportObject.getArea().getChartNode();
        CrossTabReportObject crossTab = gridField.getCrossTab();
        FieldDefinition2 selectedField = gridField.getSelectedField();
        boolean twoDimensional = gridField.isTwoDimensional();
        List rowCells = cursor.getCells(byRow, 1);
        boolean columnsByRow = !byRow;
        List columnCells = getAxisList(cursor, twoDimensional, columnsByRow);
        int rowCount = rowCells.size();
        int columnCount = columnCells.size();
        if(rowCount > 0)
        {
            grid = ValueGrid.create(reportObject);
            grid.initialize(1, rowCount);
            for(int k = 0; k < rowCount; k++)
            {
                TotalGroupCell rowCell = (TotalGroupCell)rowCells.get(k);
                int rowIndex = rowCell.getIndex();
                try
                {
                    grid.setRowHeader(k, getCellText(crossTab, cursor, rowCell, byRow));
                    int column = 0;
                    for(int j = 0; j < columnCount; j++)
                    {
                        TotalGroupCell columnCell = (TotalGroupCell)columnCells.get(j);
                        int columnIndex = columnCell.getIndex();
                        // Column header text is read along the opposite axis (columnsByRow), matching
                        // the list the column cells came from.
                        column = assignGroupIndex(j == 0 && k == 0, column, grid, getCellText(crossTab, cursor, columnCell, columnsByRow));
                        // The column index goes first as the axis index. Example: byRow true with
                        // column index 3 and row index 2 reads cursor cell (3, 2); byRow false
                        // reads (2, 3).
                        grid.setValue(column, k, getRange(cursor, columnIndex, rowIndex, byRow).getValue(selectedField));
                    }

                }
                catch(FieldException e)
                {
                    throw new DataEngineException(e);
                }
            }

        }
        return grid;
    }

    /**
     * Two-dimensional fields read the inner level (1); others read the outermost level (0).
     */
    private List getAxisList(CrossTabCursor cursor, boolean twoDimensional, boolean byRow)
    {
        int level = 0;
        if(twoDimensional)
            level = 1;
        return cursor.getCells(byRow, level);
    }

    private String getCellText(CrossTabReportObject crossTab, CrossTabCursor cursor, TotalGroupCell cell, boolean byRow)
        throws FieldException
    {
        int index = cell.getIndex();
        CellRange range;
        // A header cell sits at index -1 on the opposite axis
        if(byRow)
            range = cursor.getCell(-1, index);
        else
            range = cursor.getCell(index, -1);
        // The header value must be a StringValue, or the cast fails; it is read with the
        // definition of the cell's summary cell in the cross-tab.
        com.dranetor.reports.common.value.StringValue headerValue = (com.dranetor.reports.common.value.StringValue)range.getValue(cell.getSummaryCell(crossTab).getDefinition());
        // A null header value gives empty text rather than null.
        String text = "";
        if(headerValue != null)
            text = headerValue.getString();
        return text;
    }

    /**
     * The report's definition node must be a GroupDefinition2; cursor creation and totalling
     * failures both come back as FieldException.
     */
    protected ValueGrid createValueGridFromContext(DataSection section, int startIndex, ReportObjectBase reportObject, DetailSection detailSection, CursorFactory cursorFactory)
        throws FieldException
    {
        try
        {
            RecordCursor cursor = cursorFactory.createCursor((GroupDefinition2)reportObject.getDefinitionNode(), startIndex);
            try
            {
                return buildChartGrid(section, reportObject, cursor, reportObject.getView());
            }
            catch(TotallerException e)
            {
                throw new FieldException(e);
            }
        }
        catch(DataEngineException e)
        {
            throw new FieldException(e);
        }
    }

    /**
     * The totaller is taken from the section itself or, for a section with criteria, from its
     * root, which must then be a TotallerDataSection; no totaller or no built chart grid yields
     * null.
     */
    private ValueGrid buildChartGrid(DataSection section, ReportObjectBase reportObject, RecordCursor cursor, ReportDefinitionView view)
        throws TotallerException
    {
        SummaryChart chart = SummaryChart.create(reportObject, view);
        ChartValueGrid chartGrid = null;
        TotallerDataSection totallerSection;
        if(section instanceof TotallerDataSection)
        {
            totallerSection = (TotallerDataSection)section;
        } else
        {
            com.dranetor.reports.common.CommonUtil.Assert.check(section.hasCriteria());
            totallerSection = (TotallerDataSection)section.getRoot();
        }
        if(totallerSection != null)
        {
            ChartValueGrid totaller = totallerSection.getTotaller();
            if(totaller == null)
                return null;
            chartGrid = ChartGridBuilder.build(chart, totaller, totallerSection);
        }
        if(chartGrid == null)
            return null;
        // Closing in finally releases the chart grid even when accumulation or the final build
        // throws.
        try
        {
        try
        {
            // Every remaining record is accumulated until hasNext reports false.
            for(; cursor.hasNext(); chartGrid.accumulate(cursor));
        }
        catch(CrystalException e)
        {
            // Any CrystalException during accumulation becomes a TotallerException with a fixed
            // message.
            throw new TotallerException(TotallerResources.getFactory(), "failed to calculateDetailChartValueGrid");
        }
        // finish is called after all records are in and before any result is read.
        chartGrid.finish();
        return buildFromChartData(chartGrid, 0, 0, reportObject);
        }
        finally
        {
            chartGrid.close();
        }
    }

    /**
     * A non-null list is turned into a list grid; otherwise the result at (0, 0) is laid out as a
     * summary grid starting at level 0.
     */
    public ValueGrid buildFromChartData(ChartValueGrid chartGrid, int i, int j, ReportObjectBase reportObject)
        throws TotallerException
    {
        ArrayList rows = chartGrid.getList();
        ValueGrid grid;
        if(rows != null)
            grid = buildListValues(reportObject, rows);
        else
            grid = buildSummaryGrid(reportObject, 0, chartGrid.getResult(0, 0));
        return grid;
    }

    /**
     * Rebuilds a typed value from formatted header text, chosen by the field's value type and
     * checked in the order shown. Numeric and currency text that fails to parse becomes the type's
     * zero; string text is wrapped as is; any type not listed gives null.
     */
    private static FieldValue parseFormattedValue(Locale locale, FieldDefinition2 field, String text)
    {
        com.dranetor.reports.common.value.ValueType type = field.getValue();
        if(type.isNumeric())
            try
            {
                return NumberValue.fromFormattedString(locale, text);
            }
            catch(ParseException e) { return NumberValue.zero; }
        if(type == ValueType.CURRENCY)
            try
            {
                return CurrencyValue.fromFormattedString(locale, text);
            }
            catch(ParseException e) { return CurrencyValue.zero; }
        if(type == ValueType.BOOLEAN)
            return BooleanValue.fromFormattedString(locale, text);
        if(type == ValueType.DATETIME)
            return DateTimeValue.fromFormattedString(locale, text);
        if(type == ValueType.TIME)
            return TimeValue.fromFormattedString(locale, text);
        if(type == ValueType.DATE)
            return DateValue.fromFormattedString(locale, text);
        if(type == ValueType.STRING)
            return StringValue.fromString(text);
        else
            return null;
    }

}
