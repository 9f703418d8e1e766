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

class ReportValueBuilder
{

    ReportValueBuilder()
    {
    }

    /**
     * Dispatches on the chart node kind index. Kind 0 builds from records through a cursor, kind 1
     * from precomputed totals, and kind 2 from a cross-tab summary. Any other kind is rejected.
     */
    ValueGrid buildValues(ReportObjectBase reportobjectbase, GridChartKey gridchartkey, DetailSection detailsection, CursorFactory cursorfactory) throws DataEngineException
    {
        ChartNode chartnode = reportobjectbase.getArea().getChartNode();
        switch(chartnode.getKind().getIndex())
        {
        default:
            throw new IllegalArgumentException();

        case 0:
            DataSection datasection = gridchartkey.getOwner();
            int startIndex = gridchartkey.getStartIndex();
            Object valueGrid = null;
            try
            {
                valueGrid = createValueGridFromContext(datasection, startIndex, reportobjectbase, detailsection, cursorfactory);
            }
            catch(FieldException fieldexception)
            {
                throw new DataEngineException(fieldexception);
            }
            return ((ValueGrid) (valueGrid));

        case 1:
            DataSection totalsOwner = gridchartkey.getOwner();
            int workingEnd = detailsection.getWorkingEnd();
            int nestingDepth = chartnode.getNestingDepth();
            CrossTabRange crosstabrange = totalsOwner.getTotal(nestingDepth, workingEnd);
            // No totals exist for this nesting depth and working end, so no grid is built.
            if(crosstabrange == null)
                return null;
            try
            {
                return buildSummaryGrid(reportobjectbase, nestingDepth, crosstabrange);
            }
            catch(TotallerException totallerexception)
            {
                throw new DataEngineException(totallerexception);
            }

        case 2:
            break;
        }
        CrossTabReportObject crosstabreportobject = ((ValueGridField)chartnode).getCrossTab();
        DataSection datasection = gridchartkey.getOwner();
        int workingEnd = detailsection.getWorkingEnd();
        Object crossTabCursor = null;
        try
        {
            crossTabCursor = datasection.createSummary(workingEnd, crosstabreportobject, detailsection, cursorfactory);
        }
        catch(FieldException fieldexception)
        {
            throw new DataEngineException(fieldexception);
        }
        return buildFromTotaller(reportobjectbase, ((CrossTabCursor) (crossTabCursor)));
    }

    public ValueGrid buildSummaryGrid(ReportObjectBase reportobjectbase, int startLevel, CrossTabRange crosstabrange)
        throws TotallerException
    {
        if(crosstabrange == null)
            return null;
        ChartDefinitionBase chartdefinitionbase = reportobjectbase.getArea();
        AreaPairContainer areapaircontainer = (AreaPairContainer)chartdefinitionbase.getChartNode();
        areapaircontainer.getAreaCount();
        ValueGrid valuegrid = ValueGrid.create(reportobjectbase);
        // Summary grids are built on a single page.
        com.dranetor.reports.common.CommonUtil.Assert.check(valuegrid.getPageCount() == 1);
        int level = startLevel;
        boolean suppressed = areapaircontainer.getSuppressed();
        // A suppressed container yields only the one totals row.
        if(suppressed)
        {
            fillTotalsRow(valuegrid, chartdefinitionbase, crosstabrange);
            return valuegrid;
        }
        // Without group conditions there is nothing to lay out, and the caller gets null.
        if(areapaircontainer.getConditionCount() == 0 && !suppressed)
            return null;
        // The grouped layout is used only when the start level is not the last defined level and
        // the first child range has children of its own. Example: start 0 with a definition total
        // of 2 gives levelEnd = 2, so level 0 qualifies.
        int levelEnd = level + areapaircontainer.getDefinitionTotal();
        CrossTabRange firstChild = crosstabrange.getChild(0);
        // When not suppressed, the range must have at least one child, since the grouped/simple
        // choice is made from the first child.
        com.dranetor.reports.common.CommonUtil.Assert.check(firstChild != null);
        int grandchildCount = firstChild.getChildCount();
        // Nested groups below the first level produce a two-level grid
        if(level != levelEnd - 1 && grandchildCount != 0)
            fillGroupedGrid(valuegrid, chartdefinitionbase, crosstabrange);
        else
            fillSimpleGrid(valuegrid, chartdefinitionbase, crosstabrange);
        return valuegrid;
    }

    private void fillGroupedGrid(ValueGrid valuegrid, ChartDefinitionBase chartdefinitionbase, CrossTabRange crosstabrange)
        throws TotallerException
    {
        AreaPairContainer areapaircontainer = (AreaPairContainer)chartdefinitionbase.getChartNode();
        int areaCount = areapaircontainer.getAreaCount();
        boolean hasOwnData = chartdefinitionbase.hasOwnData();
        int conditionCount = areapaircontainer.getConditionCount();
        // This layout requires exactly two group conditions: condition 0 for rows and condition 1
        // for columns.
        com.dranetor.reports.common.CommonUtil.Assert.check(conditionCount == 2);
        int outerCount = crosstabrange.getChildCount();
        int lastColouredColumn = -1;
        Locale locale = valuegrid.getDefinition().getArea().getDocument().getLocale();
        // Starts with one row per outer child. Columns are added as new inner headers appear.
        valuegrid.initialize(1, outerCount);
        valuegrid.setLevelCount(areaCount);
        for(int outer = 0; outer < outerCount; outer++)
        {
            CrossTabRange outerRange = crosstabrange.getChild(outer);
            com.dranetor.reports.common.CommonUtil.Assert.check(outerRange != null);
            String outerText = outerRange.getText();
            com.dranetor.reports.common.value.FieldValue outerValue = outerRange.getValue();
            // A value is parsed from the text only when none is supplied and the text is
            // non-empty. Otherwise a null value is stored.
            if(outerValue == null && outerText.length() > 0)
                outerValue = parseFormattedValue(locale, areapaircontainer.getGroupCondition(0), outerText);
            valuegrid.addValue(outerValue);
            valuegrid.setRowHeader(outer, outerText);
            if(conditionCount == 1 && hasOwnData)
                applyConditionalColor(outerRange, valuegrid, outer, true);
            int innerCount = outerRange.getChildCount();
            int column = 0;
            for(int inner = 0; inner < innerCount; inner++)
            {
                CrossTabRange innerRange = outerRange.getChild(inner);
                String innerText = innerRange.getText();
                com.dranetor.reports.common.value.FieldValue innerValue = innerRange.getValue();
                // Unlike the outer level, any non-null text is parsed here, including empty text.
                if(innerValue == null && innerText != null)
                    innerValue = parseFormattedValue(locale, areapaircontainer.getGroupCondition(1), innerText);
                com.dranetor.reports.common.CommonUtil.Assert.check(areapaircontainer.getGroupCondition(1) != null);
                valuegrid.addUniqueValue(innerValue);
                // Columns are keyed by header text, so the same inner group under different outer
                // groups lands in the same column. The first inner child of the first outer child
                // names column 0 directly.
                column = assignGroupIndex(outer == 0 && inner == 0, column, valuegrid, innerText);
                // New columns are always appended at the end, so an index above the highest seen
                // so far marks a column's first occurrence. Each column is therefore coloured
                // once, from the first range that produced it.
                if(hasOwnData && column > lastColouredColumn)
                {
                    applyConditionalColor(innerRange, valuegrid, column, false);
                    lastColouredColumn = column;
                }
                for(int area = 0; area < areaCount; area++)
                {
                    SummaryField2 areaField = areapaircontainer.getArea(area);
                    com.dranetor.reports.common.value.FieldValue areaValue = innerRange.getFieldValue(areaField);
                    valuegrid.setValueAtLevel(column, outer, area, areaValue);
                }

            }

        }

    }

    // Returns the column index for the header, appending a new column when it is not yet present
    private int assignGroupIndex(boolean first, int index, ValueGrid valuegrid, String header)
    {
        // Only the very first header is written at the index passed in. Every later one goes
        // through the lookup so that duplicates are merged.
        if(first)
            valuegrid.setColumnHeader(index, header);
        else
        {
            // A header that is already present reuses its index. An unseen one is appended: with 3
            // columns it gets index 3, and the grid grows to 4.
            index = valuegrid.indexOfColumnHeader(header);
            if(index == -1)
            {
                index = valuegrid.getRowCount();
                valuegrid.growRows(index + 1);
                valuegrid.setColumnHeader(index, header);
            }
        }
        return index;
    }

    private void fillSimpleGrid(ValueGrid valuegrid, ChartDefinitionBase chartdefinitionbase, CrossTabRange crosstabrange)
        throws TotallerException
    {
        AreaPairContainer areapaircontainer = (AreaPairContainer)chartdefinitionbase.getChartNode();
        int areaCount = areapaircontainer.getAreaCount();
        int rowCount = crosstabrange.getChildCount();
        // One column per summary area and one row per child range.
        valuegrid.initialize(areaCount, rowCount);
        boolean hasOwnData = chartdefinitionbase.hasOwnData();
        int conditionCount = areapaircontainer.getConditionCount();
        Locale locale = valuegrid.getDefinition().getArea().getDocument().getLocale();
        for(int area = 0; area < areaCount; area++)
        {
            SummaryField2 areaField = areapaircontainer.getArea(area);
            String header = areaField.getBaseName();
            // Ascending-sorted group areas are headed by the underlying field's name instead of
            // the summary's name.
            if(areapaircontainer.getKind() == ChartNodeKind.GROUP && ((GroupDefinition2)areapaircontainer).isSortAscending(area))
            {
                FieldDefinition2 field = areaField.getField();
                com.dranetor.reports.common.CommonUtil.Assert.check(field != null);
                header = field.getBaseName();
            }
            valuegrid.setColumnHeader(area, header);
        }

        for(int row = 0; row < rowCount; row++)
        {
            CrossTabRange rowRange = crosstabrange.getChild(row);
            com.dranetor.reports.common.CommonUtil.Assert.check(rowRange != null);
            String rowText = rowRange.getText();
            com.dranetor.reports.common.value.FieldValue rowValue = rowRange.getValue();
            if(rowValue == null && rowText.length() != 0)
                rowValue = parseFormattedValue(locale, areapaircontainer.getGroupCondition(0), rowText);
            valuegrid.addValue(rowValue);
            valuegrid.setRowHeader(row, rowText);
            // Row colouring applies only with a single group condition and when the chart has its
            // own data.
            if(conditionCount == 1 && hasOwnData)
                applyConditionalColor(rowRange, valuegrid, row, true);
            for(int area = 0; area < areaCount; area++)
                valuegrid.setValue(area, row, rowRange.getFieldValue(areapaircontainer.getArea(area)));

        }

    }

    private void fillTotalsRow(ValueGrid valuegrid, ChartDefinitionBase chartdefinitionbase, CrossTabRange crosstabrange)
        throws TotallerException
    {
        AreaPairContainer areapaircontainer = (AreaPairContainer)chartdefinitionbase.getChartNode();
        int areaCount = areapaircontainer.getAreaCount();
        boolean suppressed = areapaircontainer.getSuppressed();
        // Callers must pass a suppressed container, and the range must have no children. The grid
        // is one row with an empty header.
        com.dranetor.reports.common.CommonUtil.Assert.check(suppressed);
        int childCount = crosstabrange.getChildCount();
        if(suppressed)
        {
            valuegrid.initialize(areaCount, 1);
            com.dranetor.reports.common.CommonUtil.Assert.check(childCount == 0);
            valuegrid.setRowHeader(0, "");
            for(int k = 0; k < areaCount; k++)
            {
                SummaryField2 areaField = areapaircontainer.getArea(k);
                com.dranetor.reports.common.value.FieldValue fieldvalue = crosstabrange.getFieldValue(areaField);
                valuegrid.setValue(k, 0, fieldvalue);
                valuegrid.setColumnHeader(k, areaField.getBaseName());
            }

        }
    }

    public ValueGrid buildListValues(ReportObjectBase reportobjectbase, ArrayList arraylist)
        throws TotallerException
    {
        ValueGrid valuegrid = ValueGrid.create(reportobjectbase);
        ChartDefinitionBase chartdefinitionbase = valuegrid.getDefinition().getArea();
        GroupDefinition2 groupDefinition = (GroupDefinition2)chartdefinitionbase.getChartNode();
        int rowCount = arraylist.size();
        int areaCount = groupDefinition.getAreaCount();
        // One column per area and one row per TotalRow. Every list element must be a TotalRow.
        valuegrid.initialize(areaCount, rowCount);
        valuegrid.clearValues();
        boolean hasOwnData = chartdefinitionbase.hasOwnData();
        // Colours are cleared and applied only when the chart has its own data. A row whose colour
        // is null stays uncoloured.
        if(hasOwnData)
            valuegrid.clearColors();
        for(int k = 0; k < areaCount; k++)
        {
            SummaryField2 areaField = groupDefinition.getArea(k);
            // A null area leaves its column header unset, but its values are still copied.
            if(areaField != null)
            {
                FieldDefinition2 field = areaField.getField();
                com.dranetor.reports.common.CommonUtil.Assert.check(field != null);
                valuegrid.setColumnHeader(k, field.getBaseName());
            }
        }

        for(int l = 0; l < rowCount; l++)
        {
            TotalRow totalrow = (TotalRow)arraylist.get(l);
            valuegrid.setRowHeader(l, totalrow.getLabel());
            if(hasOwnData)
            {
                java.awt.Color color = totalrow.getColor();
                if(color != null)
                    valuegrid.setColor(l, true, color);
            }
            for(int area = 0; area < areaCount; area++)
                valuegrid.setValue(area, l, totalrow.getValueAt(area));

        }

        return valuegrid;
    }

    boolean applyConditionalColor(CrossTabRange crosstabrange, ValueGrid valuegrid, int index, boolean isRow)
        throws TotallerException
    {
        ReportObjectBase reportobjectbase = valuegrid.getDefinition();
        // Only graph objects whose style has grid definitions can be coloured. Every other case
        // returns false and leaves the grid unchanged.
        if(reportobjectbase == null)
            return false;
        GraphObject graphobject = null;
        if(reportobjectbase instanceof GraphObject)
            graphobject = (GraphObject)reportobjectbase;
        if(graphobject == null)
            return false;
        ChartStyle2 chartStyle = graphobject.getGraphProperties();
        List list = null;
        if(chartStyle != null)
            list = chartStyle.getGridDefinitions();
        if(list == null)
            return false;
        ChartNode chartnode = valuegrid.getDefinition().getArea().getChartNode();
        com.dranetor.reports.common.CommonUtil.Assert.check(chartnode instanceof AreaPairContainer);
        AreaPairContainer areapaircontainer = (AreaPairContainer)chartnode;
        int definitionCount = areapaircontainer.getDefinitionCount();
        com.dranetor.reports.common.CommonUtil.Assert.check(definitionCount >= 1);
        FieldDefinition2 groupCondition;
        if(definitionCount == 1)
            groupCondition = areapaircontainer.getGroupCondition(0);
        else
            groupCondition = areapaircontainer.getGroupCondition(1);
        com.dranetor.reports.common.CommonUtil.Assert.check(groupCondition != null);
        int areaCount = areapaircontainer.getAreaCount();
        java.awt.Color color = null;
        com.dranetor.reports.common.value.FieldValue fieldvalue = crosstabrange.getValue();
        int ruleCount = list.size();
        for(int rule = 0; rule < ruleCount; rule++)
        {
            ConditionalColorRule conditionalcolorrule = (ConditionalColorRule)list.get(rule);
            // Rules are tried in list order, and the first non-null colour wins. The group
            // condition is 0 with one definition and 1 otherwise.
            color = conditionalcolorrule.getColorFor(groupCondition, fieldvalue);
            if(color != null)
                break;
            // As a fallback for row colouring with a single summary area, the rule is also tested
            // against that area's summary value.
            if(crosstabrange != null && areaCount == 1 && isRow)
            {
                SummaryField2 areaField = areapaircontainer.getArea(0);
                // A missing area or value ends the whole search with false, so any remaining rules
                // are not tried.
                if(areaField == null)
                    return false;
                com.dranetor.reports.common.value.FieldValue summaryValue = crosstabrange.getFieldValue(areaField);
                if(summaryValue == null)
                    return false;
                FieldDefinition2 ruleField = areaField;
                if(areapaircontainer.getKind().getIndex() == 0)
                {
                    com.dranetor.reports.common.CommonUtil.Assert.check(areapaircontainer instanceof GroupDefinition2);
                    // For a group sorted ascending, the rule is matched against the underlying
                    // field rather than the summary, as with the column headers in fillSimpleGrid.
                    if(((GroupDefinition2)areapaircontainer).isSortAscending(0))
                        ruleField = areaField.getField();
                }
                color = conditionalcolorrule.getColorFor(ruleField, summaryValue);
                if(color != null)
                    break;
            }
        }

        if(color != null)
        {
            // isRow true colours row index, false colours column index.
            valuegrid.setColor(index, isRow, color);
            return true;
        } else
        {
            return false;
        }
    }

    private ValueGrid buildFromTotaller(ReportObjectBase reportobjectbase, CrossTabCursor crosstabcursor)
        throws DataEngineException
    {
        if(crosstabcursor == null)
            return null;
        ValueGridField valuegridfield = (ValueGridField)reportobjectbase.getArea().getChartNode();
        // Orientation 0/1 gives a cross-tab grid and 2/3 a simple grid, with the odd index meaning
        // rows are read along the other axis. Index 4 gives no grid.
        switch(valuegridfield.getEffectiveOrientation().getIndex())
        {
        default:
            com.dranetor.reports.common.CommonUtil.Assert.check(false);
            break;

        case 0:
            return buildCrosstabGrid(reportobjectbase, crosstabcursor, false);

        case 1:
            return buildCrosstabGrid(reportobjectbase, crosstabcursor, true);

        case 2:
            return buildSimpleGrid(reportobjectbase, crosstabcursor, false);

        case 3:
            return buildSimpleGrid(reportobjectbase, crosstabcursor, true);

        case 4:
            break;
        }
        return null;
    }

    private ValueGrid buildCrosstabGrid(ReportObjectBase reportobjectbase, CrossTabCursor crosstabcursor, boolean byRow)
        throws DataEngineException
    {
        ValueGrid valuegrid = null;
        ValueGridField valuegridfield = (ValueGridField)reportobjectbase.getArea().getChartNode();
        CrossTabReportObject crosstabreportobject = valuegridfield.getCrossTab();
        FieldDefinition2 selectedField = valuegridfield.getSelectedField();
        // Two-dimensional fields take their columns from each row cell's own children. Other
        // fields fall back to the simple row-by-column layout.
        if(valuegridfield.isTwoDimensional())
        {
            List rowCells = crosstabcursor.getCells(byRow, 1);
            int rowCount = rowCells.size();
            // With no cells on the row axis the result is null, not an empty grid.
            if(rowCount > 0)
            {
                valuegrid = ValueGrid.create(reportobjectbase);
                valuegrid.initialize(1, rowCount);
                for(int j = 0; j < rowCount; j++)
                {
                    TotalGroupCell totalgroupcell = (TotalGroupCell)rowCells.get(j);
                    totalgroupcell.getIndex();
                    try
                    {
                        valuegrid.setRowHeader(j, getCellText(crosstabreportobject, crosstabcursor, totalgroupcell, byRow));
                        int column = 0;
                        int childCount = totalgroupcell.getChildCount();
                        for(int child = 0; child < childCount; child++)
                        {
                            TotalGroupCell childCell = totalgroupcell.getChild(child);
                            int childIndex = childCell.getIndex();
                            column = assignGroupIndex(child == 0 && j == 0, column, valuegrid, getCellText(crosstabreportobject, crosstabcursor, childCell, byRow));
                            valuegrid.setValue(column, j, getRangeByIndex(crosstabcursor, childIndex, byRow).getValue(selectedField));
                        }

                    }
                    catch(FieldException fieldexception)
                    {
                        throw new DataEngineException(fieldexception);
                    }
                }

            }
        } else
        {
            valuegrid = buildSimpleGrid(reportobjectbase, crosstabcursor, byRow);
        }
        return valuegrid;
    }

    /**
     * byRow true reads column index of the last row, otherwise row index of the last column.
     * Example: with 5 rows the cell is (4, index).
     */
    private CellRange getRangeByIndex(CrossTabCursor crosstabcursor, int index, boolean byRow)
    {
        int count = 0;
        if(byRow)
        {
            count = crosstabcursor.getRowCount();
            return crosstabcursor.getCell(count - 1, index);
        } else
        {
            count = crosstabcursor.getColumnCount();
            return crosstabcursor.getCell(index, count - 1);
        }
    }

    private CellRange getRange(CrossTabCursor crosstabcursor, int axisIndex, int crossIndex, boolean byRow)
    {
        // byRow swaps the argument order, so callers can pass (axis index, cross index) whatever
        // the orientation.
        if(byRow)
            return crosstabcursor.getCell(axisIndex, crossIndex);
        else
            return crosstabcursor.getCell(crossIndex, axisIndex);
    }

    private ValueGrid buildSimpleGrid(ReportObjectBase reportobjectbase, CrossTabCursor crosstabcursor, boolean byRow)
        throws DataEngineException
    {
        ValueGrid valuegrid = null;
        ValueGridField valuegridfield = (ValueGridField)reportobjectbase.getArea().getChartNode();
        CrossTabReportObject crosstabreportobject = valuegridfield.getCrossTab();
        FieldDefinition2 selectedField = valuegridfield.getSelectedField();
        boolean twoDimensional = valuegridfield.isTwoDimensional();
        List rowCells = crosstabcursor.getCells(byRow, 1);
        boolean columnsByRow = !byRow;
        // Columns come from the axis opposite the rows. Level 1 is used for a two-dimensional
        // field, level 0 otherwise.
        List columnCells = getAxisList(crosstabcursor, twoDimensional, columnsByRow);
        int rowCount = rowCells.size();
        int columnCount = columnCells.size();
        if(rowCount > 0)
        {
            valuegrid = ValueGrid.create(reportobjectbase);
            valuegrid.initialize(1, rowCount);
            for(int k = 0; k < rowCount; k++)
            {
                TotalGroupCell totalgroupcell = (TotalGroupCell)rowCells.get(k);
                int rowIndex = totalgroupcell.getIndex();
                try
                {
                    valuegrid.setRowHeader(k, getCellText(crosstabreportobject, crosstabcursor, totalgroupcell, byRow));
                    int column = 0;
                    for(int j = 0; j < columnCount; j++)
                    {
                        TotalGroupCell columnCell = (TotalGroupCell)columnCells.get(j);
                        int columnIndex = columnCell.getIndex();
                        // Column header text is read along the opposite axis (columnsByRow), matching
                        // the list the column cells came from.
                        column = assignGroupIndex(j == 0 && k == 0, column, valuegrid, getCellText(crosstabreportobject, crosstabcursor, columnCell, columnsByRow));
                        valuegrid.setValue(column, k, getRange(crosstabcursor, columnIndex, rowIndex, byRow).getValue(selectedField));
                    }

                }
                catch(FieldException fieldexception)
                {
                    throw new DataEngineException(fieldexception);
                }
            }

        }
        return valuegrid;
    }

    private List getAxisList(CrossTabCursor crosstabcursor, boolean twoDimensional, boolean byRow)
    {
        int level = 0;
        if(twoDimensional)
            level = 1;
        return crosstabcursor.getCells(byRow, level);
    }

    private String getCellText(CrossTabReportObject crosstabreportobject, CrossTabCursor crosstabcursor, TotalGroupCell totalgroupcell, boolean byRow)
        throws FieldException
    {
        int index = totalgroupcell.getIndex();
        CellRange cellrange;
        // A header cell sits at index -1 on the opposite axis
        if(byRow)
            cellrange = crosstabcursor.getCell(-1, index);
        else
            cellrange = crosstabcursor.getCell(index, -1);
        // The value stored at the summary key must be a StringValue, or the cast fails. A missing
        // value gives an empty header.
        com.dranetor.reports.common.value.StringValue stringvalue = (com.dranetor.reports.common.value.StringValue)cellrange.getValue(totalgroupcell.getSummaryCell(crosstabreportobject).getDefinition());
        String text = "";
        if(stringvalue != null)
            text = stringvalue.getString();
        return text;
    }

    protected ValueGrid createValueGridFromContext(DataSection datasection, int startIndex, ReportObjectBase reportobjectbase, DetailSection detailsection, CursorFactory cursorfactory)
        throws FieldException
    {
        try
        {
            // The definition node must be a GroupDefinition2. Both totaller and data-engine
            // failures are rewrapped as FieldException, which buildValues turns back into
            // DataEngineException.
            RecordCursor recordcursor = cursorfactory.createCursor((GroupDefinition2)reportobjectbase.getDefinitionNode(), startIndex);
            try
            {
                return buildChartGrid(datasection, reportobjectbase, recordcursor, reportobjectbase.getView());
            }
            catch(TotallerException totallerexception)
            {
                throw new FieldException(totallerexception);
            }
        }
        catch(DataEngineException dataengineexception)
        {
            throw new FieldException(dataengineexception);
        }
    }

    private ValueGrid buildChartGrid(DataSection datasection, ReportObjectBase reportobjectbase, RecordCursor recordcursor, ReportDefinitionView reportdefinitionview)
        throws TotallerException
    {
        SummaryChart summarychart = SummaryChart.create(reportobjectbase, reportdefinitionview);
        ChartValueGrid chartvaluegrid = null;
        TotallerDataSection totallerSection;
        if(datasection instanceof TotallerDataSection)
        {
            totallerSection = (TotallerDataSection)datasection;
        } else
        {
            // A section that is not a totaller section must carry criteria. Its root is then used
            // as the totaller section.
            com.dranetor.reports.common.CommonUtil.Assert.check(datasection.hasCriteria());
            totallerSection = (TotallerDataSection)datasection.getRoot();
        }
        if(totallerSection != null)
        {
            ChartValueGrid totaller = totallerSection.getTotaller();
            // A section with no totaller gives no grid rather than an empty one.
            if(totaller == null)
                return null;
            chartvaluegrid = ChartGridBuilder.build(summarychart, totaller, totallerSection);
        }
        if(chartvaluegrid == null)
            return null;
        try
        {
        try
        {
            // The loop has an empty body. accumulate in the update clause must move the cursor
            // forward, or hasNext never turns false.
            for(; recordcursor.hasNext(); chartvaluegrid.accumulate(recordcursor));
        }
        catch(CrystalException crystalexception)
        {
            throw new TotallerException(TotallerResources.getFactory(), "failed to calculateDetailChartValueGrid");
        }
        // finish must run after every record is accumulated and before the values are read. close
        // comes only after the values have been copied into the ValueGrid.
        chartvaluegrid.finish();
        return buildFromChartData(chartvaluegrid, 0, 0, reportobjectbase);
        }
        finally
        {
            chartvaluegrid.close();
        }
    }

    public ValueGrid buildFromChartData(ChartValueGrid chartvaluegrid, int i, int j, ReportObjectBase reportobjectbase)
        throws TotallerException
    {
        ArrayList arraylist = chartvaluegrid.getList();
        ValueGrid valuegrid;
        // A list-based grid takes priority. Otherwise the summary is built from range (0, 0),
        // starting at level 0.
        if(arraylist != null)
            valuegrid = buildListValues(reportobjectbase, arraylist);
        else
            valuegrid = buildSummaryGrid(reportobjectbase, 0, chartvaluegrid.getResult(0, 0));
        return valuegrid;
    }

    private static FieldValue parseFormattedValue(Locale locale, FieldDefinition2 fielddefinition2, String s)
    {
        com.dranetor.reports.common.value.ValueType valuetype = fielddefinition2.getValue();
        // Numeric types are tested first, so a type for which isNumeric is true never reaches the
        // currency branch. Unparseable numbers and currencies become zero rather than failing.
        if(valuetype.isNumeric())
            try
            {
                return NumberValue.fromFormattedString(locale, s);
            }
            catch(ParseException parseexception) { return NumberValue.zero; }
        if(valuetype == ValueType.CURRENCY)
            try
            {
                return CurrencyValue.fromFormattedString(locale, s);
            }
            catch(ParseException parseexception) { return CurrencyValue.zero; }
        if(valuetype == ValueType.BOOLEAN)
            return BooleanValue.fromFormattedString(locale, s);
        if(valuetype == ValueType.DATETIME)
            return DateTimeValue.fromFormattedString(locale, s);
        if(valuetype == ValueType.TIME)
            return TimeValue.fromFormattedString(locale, s);
        if(valuetype == ValueType.DATE)
            return DateValue.fromFormattedString(locale, s);
        // Text is wrapped unparsed for strings. Any type not listed gives null.
        if(valuetype == ValueType.STRING)
            return StringValue.fromString(s);
        else
            return null;
    }

}
