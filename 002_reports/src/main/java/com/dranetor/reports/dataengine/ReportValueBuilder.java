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
            int i = gridchartkey.getStartIndex();
            Object obj = null;
            try
            {
                obj = createValueGridFromContext(datasection, i, reportobjectbase, detailsection, cursorfactory);
            }
            catch(FieldException fieldexception)
            {
                throw new DataEngineException(fieldexception);
            }
            return ((ValueGrid) (obj));

        case 1:
            DataSection datasection2 = gridchartkey.getOwner();
            int j = detailsection.getWorkingEnd();
            int l = chartnode.getNestingDepth();
            CrossTabRange crosstabrange = datasection2.getTotal(l, j);
            // No totals exist for this nesting depth and working end, so no grid is built.
            if(crosstabrange == null)
                return null;
            try
            {
                return buildSummaryGrid(reportobjectbase, l, crosstabrange);
            }
            catch(TotallerException totallerexception)
            {
                throw new DataEngineException(totallerexception);
            }

        case 2:
            break;
        }
        CrossTabReportObject crosstabreportobject = ((ValueGridField)chartnode).getCrossTab();
        DataSection datasection1 = gridchartkey.getOwner();
        int k = detailsection.getWorkingEnd();
        Object obj1 = null;
        try
        {
            obj1 = datasection1.createSummary(k, crosstabreportobject, detailsection, cursorfactory);
        }
        catch(FieldException fieldexception1)
        {
            throw new DataEngineException(fieldexception1);
        }
        return buildFromTotaller(reportobjectbase, ((CrossTabCursor) (obj1)));
    }

    public ValueGrid buildSummaryGrid(ReportObjectBase reportobjectbase, int i, CrossTabRange crosstabrange)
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
        int k = i;
        boolean flag = areapaircontainer.getSuppressed();
        // A suppressed container yields only the one totals row.
        if(flag)
        {
            fillTotalsRow(valuegrid, chartdefinitionbase, crosstabrange);
            return valuegrid;
        }
        // Without group conditions there is nothing to lay out, and the caller gets null.
        if(areapaircontainer.getConditionCount() == 0 && !flag)
            return null;
        // The grouped layout is used only when the start level is not the last defined level and
        // the first child range has children of its own. Example: start 0 with a definition total
        // of 2 gives l = 2, so level 0 qualifies.
        int l = k + areapaircontainer.getDefinitionTotal();
        CrossTabRange crosstabrange1 = crosstabrange.getChild(0);
        // When not suppressed, the range must have at least one child, since the grouped/simple
        // choice is made from the first child.
        com.dranetor.reports.common.CommonUtil.Assert.check(crosstabrange1 != null);
        int i1 = crosstabrange1.getChildCount();
        // Nested groups below the first level produce a two-level grid
        if(k != l - 1 && i1 != 0)
            fillGroupedGrid(valuegrid, chartdefinitionbase, crosstabrange);
        else
            fillSimpleGrid(valuegrid, chartdefinitionbase, crosstabrange);
        return valuegrid;
    }

    private void fillGroupedGrid(ValueGrid valuegrid, ChartDefinitionBase chartdefinitionbase, CrossTabRange crosstabrange)
        throws TotallerException
    {
        AreaPairContainer areapaircontainer = (AreaPairContainer)chartdefinitionbase.getChartNode();
        int i = areapaircontainer.getAreaCount();
        boolean flag = chartdefinitionbase.hasOwnData();
        int j = areapaircontainer.getConditionCount();
        // This layout requires exactly two group conditions: condition 0 for rows and condition 1
        // for columns.
        com.dranetor.reports.common.CommonUtil.Assert.check(j == 2);
        int k = crosstabrange.getChildCount();
        int l = -1;
        Locale locale = valuegrid.getDefinition().getArea().getDocument().getLocale();
        // Starts with one row per outer child. Columns are added as new inner headers appear.
        valuegrid.initialize(1, k);
        valuegrid.setLevelCount(i);
        for(int i1 = 0; i1 < k; i1++)
        {
            CrossTabRange crosstabrange1 = crosstabrange.getChild(i1);
            com.dranetor.reports.common.CommonUtil.Assert.check(crosstabrange1 != null);
            String s = crosstabrange1.getText();
            com.dranetor.reports.common.value.FieldValue fieldvalue = crosstabrange1.getValue();
            // A value is parsed from the text only when none is supplied and the text is
            // non-empty. Otherwise a null value is stored.
            if(fieldvalue == null && s.length() > 0)
                fieldvalue = parseFormattedValue(locale, areapaircontainer.getGroupCondition(0), s);
            valuegrid.addValue(fieldvalue);
            valuegrid.setRowHeader(i1, s);
            if(j == 1 && flag)
                applyConditionalColor(crosstabrange1, valuegrid, i1, true);
            int j1 = crosstabrange1.getChildCount();
            int k1 = 0;
            for(int l1 = 0; l1 < j1; l1++)
            {
                CrossTabRange crosstabrange2 = crosstabrange1.getChild(l1);
                String s1 = crosstabrange2.getText();
                com.dranetor.reports.common.value.FieldValue fieldvalue1 = crosstabrange2.getValue();
                // Unlike the outer level, any non-null text is parsed here, including empty text.
                if(fieldvalue1 == null && s1 != null)
                    fieldvalue1 = parseFormattedValue(locale, areapaircontainer.getGroupCondition(1), s1);
                com.dranetor.reports.common.CommonUtil.Assert.check(areapaircontainer.getGroupCondition(1) != null);
                valuegrid.addUniqueValue(fieldvalue1);
                // Columns are keyed by header text, so the same inner group under different outer
                // groups lands in the same column. The first inner child of the first outer child
                // names column 0 directly.
                k1 = assignGroupIndex(i1 == 0 && l1 == 0, k1, valuegrid, s1);
                // New columns are always appended at the end, so an index above the highest seen
                // so far marks a column's first occurrence. Each column is therefore coloured
                // once, from the first range that produced it.
                if(flag && k1 > l)
                {
                    applyConditionalColor(crosstabrange2, valuegrid, k1, false);
                    l = k1;
                }
                for(int i2 = 0; i2 < i; i2++)
                {
                    SummaryField2 summaryfield2 = areapaircontainer.getArea(i2);
                    com.dranetor.reports.common.value.FieldValue fieldvalue2 = crosstabrange2.getFieldValue(summaryfield2);
                    valuegrid.setValueAtLevel(k1, i1, i2, fieldvalue2);
                }

            }

        }

    }

    // Returns the column index for the header, appending a new column when it is not yet present
    private int assignGroupIndex(boolean flag, int i, ValueGrid valuegrid, String s)
    {
        // Only the very first header is written at the index passed in. Every later one goes
        // through the lookup so that duplicates are merged.
        if(flag)
            valuegrid.setColumnHeader(i, s);
        else
        {
            // A header that is already present reuses its index. An unseen one is appended: with 3
            // columns it gets index 3, and the grid grows to 4.
            i = valuegrid.indexOfColumnHeader(s);
            if(i == -1)
            {
                i = valuegrid.getRowCount();
                valuegrid.growRows(i + 1);
                valuegrid.setColumnHeader(i, s);
            }
        }
        return i;
    }

    private void fillSimpleGrid(ValueGrid valuegrid, ChartDefinitionBase chartdefinitionbase, CrossTabRange crosstabrange)
        throws TotallerException
    {
        AreaPairContainer areapaircontainer = (AreaPairContainer)chartdefinitionbase.getChartNode();
        int i = areapaircontainer.getAreaCount();
        int j = crosstabrange.getChildCount();
        // One column per summary area and one row per child range.
        valuegrid.initialize(i, j);
        boolean flag = chartdefinitionbase.hasOwnData();
        int k = areapaircontainer.getConditionCount();
        Locale locale = valuegrid.getDefinition().getArea().getDocument().getLocale();
        for(int l = 0; l < i; l++)
        {
            SummaryField2 summaryfield2 = areapaircontainer.getArea(l);
            String s = summaryfield2.getBaseName();
            // Ascending-sorted group areas are headed by the underlying field's name instead of
            // the summary's name.
            if(areapaircontainer.getKind() == ChartNodeKind.GROUP && ((GroupDefinition2)areapaircontainer).isSortAscending(l))
            {
                FieldDefinition2 fielddefinition2 = summaryfield2.getField();
                com.dranetor.reports.common.CommonUtil.Assert.check(fielddefinition2 != null);
                s = fielddefinition2.getBaseName();
            }
            valuegrid.setColumnHeader(l, s);
        }

        for(int l = 0; l < j; l++)
        {
            CrossTabRange crosstabrange1 = crosstabrange.getChild(l);
            com.dranetor.reports.common.CommonUtil.Assert.check(crosstabrange1 != null);
            String s1 = crosstabrange1.getText();
            com.dranetor.reports.common.value.FieldValue fieldvalue = crosstabrange1.getValue();
            if(fieldvalue == null && s1.length() != 0)
                fieldvalue = parseFormattedValue(locale, areapaircontainer.getGroupCondition(0), s1);
            valuegrid.addValue(fieldvalue);
            valuegrid.setRowHeader(l, s1);
            // Row colouring applies only with a single group condition and when the chart has its
            // own data.
            if(k == 1 && flag)
                applyConditionalColor(crosstabrange1, valuegrid, l, true);
            for(int i1 = 0; i1 < i; i1++)
                valuegrid.setValue(i1, l, crosstabrange1.getFieldValue(areapaircontainer.getArea(i1)));

        }

    }

    private void fillTotalsRow(ValueGrid valuegrid, ChartDefinitionBase chartdefinitionbase, CrossTabRange crosstabrange)
        throws TotallerException
    {
        AreaPairContainer areapaircontainer = (AreaPairContainer)chartdefinitionbase.getChartNode();
        int i = areapaircontainer.getAreaCount();
        boolean flag = areapaircontainer.getSuppressed();
        // Callers must pass a suppressed container, and the range must have no children. The grid
        // is one row with an empty header.
        com.dranetor.reports.common.CommonUtil.Assert.check(flag);
        int j = crosstabrange.getChildCount();
        if(flag)
        {
            valuegrid.initialize(i, 1);
            com.dranetor.reports.common.CommonUtil.Assert.check(j == 0);
            valuegrid.setRowHeader(0, "");
            for(int k = 0; k < i; k++)
            {
                SummaryField2 summaryfield2 = areapaircontainer.getArea(k);
                com.dranetor.reports.common.value.FieldValue fieldvalue = crosstabrange.getFieldValue(summaryfield2);
                valuegrid.setValue(k, 0, fieldvalue);
                valuegrid.setColumnHeader(k, summaryfield2.getBaseName());
            }

        }
    }

    public ValueGrid buildListValues(ReportObjectBase reportobjectbase, ArrayList arraylist)
        throws TotallerException
    {
        ValueGrid valuegrid = ValueGrid.create(reportobjectbase);
        ChartDefinitionBase chartdefinitionbase = valuegrid.getDefinition().getArea();
        GroupDefinition2 groupdefinition2 = (GroupDefinition2)chartdefinitionbase.getChartNode();
        int i = arraylist.size();
        int j = groupdefinition2.getAreaCount();
        // One column per area and one row per TotalRow. Every list element must be a TotalRow.
        valuegrid.initialize(j, i);
        valuegrid.clearValues();
        boolean flag = chartdefinitionbase.hasOwnData();
        // Colours are cleared and applied only when the chart has its own data. A row whose colour
        // is null stays uncoloured.
        if(flag)
            valuegrid.clearColors();
        for(int k = 0; k < j; k++)
        {
            SummaryField2 summaryfield2 = groupdefinition2.getArea(k);
            // A null area leaves its column header unset, but its values are still copied.
            if(summaryfield2 != null)
            {
                FieldDefinition2 fielddefinition2 = summaryfield2.getField();
                com.dranetor.reports.common.CommonUtil.Assert.check(fielddefinition2 != null);
                valuegrid.setColumnHeader(k, fielddefinition2.getBaseName());
            }
        }

        for(int l = 0; l < i; l++)
        {
            TotalRow totalrow = (TotalRow)arraylist.get(l);
            valuegrid.setRowHeader(l, totalrow.getLabel());
            if(flag)
            {
                java.awt.Color color = totalrow.getColor();
                if(color != null)
                    valuegrid.setColor(l, true, color);
            }
            for(int i1 = 0; i1 < j; i1++)
                valuegrid.setValue(i1, l, totalrow.getValueAt(i1));

        }

        return valuegrid;
    }

    boolean applyConditionalColor(CrossTabRange crosstabrange, ValueGrid valuegrid, int i, boolean flag)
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
        ChartStyle2 chartstyle2 = graphobject.getGraphProperties();
        List list = null;
        if(chartstyle2 != null)
            list = chartstyle2.getGridDefinitions();
        if(list == null)
            return false;
        ChartNode chartnode = valuegrid.getDefinition().getArea().getChartNode();
        com.dranetor.reports.common.CommonUtil.Assert.check(chartnode instanceof AreaPairContainer);
        AreaPairContainer areapaircontainer = (AreaPairContainer)chartnode;
        int j = areapaircontainer.getDefinitionCount();
        com.dranetor.reports.common.CommonUtil.Assert.check(j >= 1);
        Object obj = null;
        FieldDefinition2 fielddefinition2;
        if(j == 1)
            fielddefinition2 = areapaircontainer.getGroupCondition(0);
        else
            fielddefinition2 = areapaircontainer.getGroupCondition(1);
        com.dranetor.reports.common.CommonUtil.Assert.check(fielddefinition2 != null);
        int k = areapaircontainer.getAreaCount();
        java.awt.Color color = null;
        com.dranetor.reports.common.value.FieldValue fieldvalue = crosstabrange.getValue();
        int l = list.size();
        for(int i1 = 0; i1 < l; i1++)
        {
            ConditionalColorRule conditionalcolorrule = (ConditionalColorRule)list.get(i1);
            // Rules are tried in list order, and the first non-null colour wins. The group
            // condition is 0 with one definition and 1 otherwise.
            color = conditionalcolorrule.getColorFor(fielddefinition2, fieldvalue);
            if(color != null)
                break;
            // As a fallback for row colouring with a single summary area, the rule is also tested
            // against that area's summary value.
            if(crosstabrange != null && k == 1 && flag)
            {
                SummaryField2 summaryfield2 = areapaircontainer.getArea(0);
                // A missing area or value ends the whole search with false, so any remaining rules
                // are not tried.
                if(summaryfield2 == null)
                    return false;
                Object obj1 = null;
                com.dranetor.reports.common.value.FieldValue fieldvalue1 = crosstabrange.getFieldValue(summaryfield2);
                if(fieldvalue1 == null)
                    return false;
                FieldDefinition2 fielddefinition2_2 = summaryfield2;
                if(areapaircontainer.getKind().getIndex() == 0)
                {
                    com.dranetor.reports.common.CommonUtil.Assert.check(areapaircontainer instanceof GroupDefinition2);
                    // For a group sorted ascending, the rule is matched against the underlying
                    // field rather than the summary, as with the column headers in fillSimpleGrid.
                    if(((GroupDefinition2)areapaircontainer).isSortAscending(0))
                        fielddefinition2_2 = summaryfield2.getField();
                }
                color = conditionalcolorrule.getColorFor(fielddefinition2_2, fieldvalue1);
                if(color != null)
                    break;
            }
        }

        if(color != null)
        {
            // flag true colours row i, false colours column i.
            valuegrid.setColor(i, flag, color);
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

    private ValueGrid buildCrosstabGrid(ReportObjectBase reportobjectbase, CrossTabCursor crosstabcursor, boolean flag)
        throws DataEngineException
    {
        ValueGrid valuegrid = null;
        ValueGridField valuegridfield = (ValueGridField)reportobjectbase.getArea().getChartNode();
        CrossTabReportObject crosstabreportobject = valuegridfield.getCrossTab();
        FieldDefinition2 fielddefinition2 = valuegridfield.getSelectedField();
        // Two-dimensional fields take their columns from each row cell's own children. Other
        // fields fall back to the simple row-by-column layout.
        if(valuegridfield.isTwoDimensional())
        {
            List list = crosstabcursor.getCells(flag, 1);
            int i = list.size();
            // With no cells on the row axis the result is null, not an empty grid.
            if(i > 0)
            {
                valuegrid = ValueGrid.create(reportobjectbase);
                valuegrid.initialize(1, i);
                for(int j = 0; j < i; j++)
                {
                    TotalGroupCell totalgroupcell = (TotalGroupCell)list.get(j);
                    totalgroupcell.getIndex();
                    try
                    {
                        valuegrid.setRowHeader(j, getCellText(crosstabreportobject, crosstabcursor, totalgroupcell, flag));
                        int l = 0;
                        int i1 = totalgroupcell.getChildCount();
                        for(int j1 = 0; j1 < i1; j1++)
                        {
                            TotalGroupCell totalgroupcell1 = totalgroupcell.getChild(j1);
                            int k1 = totalgroupcell1.getIndex();
                            l = assignGroupIndex(j1 == 0 && j == 0, l, valuegrid, getCellText(crosstabreportobject, crosstabcursor, totalgroupcell1, flag));
                            valuegrid.setValue(l, j, getRangeByIndex(crosstabcursor, k1, flag).getValue(fielddefinition2));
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
            valuegrid = buildSimpleGrid(reportobjectbase, crosstabcursor, flag);
        }
        return valuegrid;
    }

    /**
     * flag true reads column i of the last row, otherwise row i of the last column. Example: with
     * 5 rows the cell is (4, i).
     */
    private CellRange getRangeByIndex(CrossTabCursor crosstabcursor, int i, boolean flag)
    {
        int j = 0;
        if(flag)
        {
            j = crosstabcursor.getRowCount();
            return crosstabcursor.getCell(j - 1, i);
        } else
        {
            j = crosstabcursor.getColumnCount();
            return crosstabcursor.getCell(i, j - 1);
        }
    }

    private CellRange getRange(CrossTabCursor crosstabcursor, int i, int j, boolean flag)
    {
        // flag swaps the argument order, so callers can pass (axis index, cross index) whatever
        // the orientation.
        if(flag)
            return crosstabcursor.getCell(i, j);
        else
            return crosstabcursor.getCell(j, i);
    }

    private ValueGrid buildSimpleGrid(ReportObjectBase reportobjectbase, CrossTabCursor crosstabcursor, boolean flag)
        throws DataEngineException
    {
        ValueGrid valuegrid = null;
        ValueGridField valuegridfield = (ValueGridField)reportobjectbase.getArea().getChartNode();
        CrossTabReportObject crosstabreportobject = valuegridfield.getCrossTab();
        FieldDefinition2 fielddefinition2 = valuegridfield.getSelectedField();
        boolean flag1 = valuegridfield.isTwoDimensional();
        List list = crosstabcursor.getCells(flag, 1);
        boolean flag2 = !flag;
        // Columns come from the axis opposite the rows. Level 1 is used for a two-dimensional
        // field, level 0 otherwise.
        List list1 = getAxisList(crosstabcursor, flag1, flag2);
        int i = list.size();
        int j = list1.size();
        if(i > 0)
        {
            valuegrid = ValueGrid.create(reportobjectbase);
            valuegrid.initialize(1, i);
            for(int k = 0; k < i; k++)
            {
                TotalGroupCell totalgroupcell = (TotalGroupCell)list.get(k);
                int l = totalgroupcell.getIndex();
                try
                {
                    valuegrid.setRowHeader(k, getCellText(crosstabreportobject, crosstabcursor, totalgroupcell, flag));
                    int i1 = 0;
                    for(int j1 = 0; j1 < j; j1++)
                    {
                        TotalGroupCell totalgroupcell1 = (TotalGroupCell)list1.get(j1);
                        int k1 = totalgroupcell1.getIndex();
                        // Column header text is read along the opposite axis (flag2), matching the
                        // list the column cells came from.
                        i1 = assignGroupIndex(j1 == 0 && k == 0, i1, valuegrid, getCellText(crosstabreportobject, crosstabcursor, totalgroupcell1, flag2));
                        valuegrid.setValue(i1, k, getRange(crosstabcursor, k1, l, flag).getValue(fielddefinition2));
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

    private List getAxisList(CrossTabCursor crosstabcursor, boolean flag, boolean flag1)
    {
        int i = 0;
        if(flag)
            i = 1;
        return crosstabcursor.getCells(flag1, i);
    }

    private String getCellText(CrossTabReportObject crosstabreportobject, CrossTabCursor crosstabcursor, TotalGroupCell totalgroupcell, boolean flag)
        throws FieldException
    {
        int i = totalgroupcell.getIndex();
        Object obj = null;
        CellRange cellrange;
        // A header cell sits at index -1 on the opposite axis
        if(flag)
            cellrange = crosstabcursor.getCell(-1, i);
        else
            cellrange = crosstabcursor.getCell(i, -1);
        // The value stored at the summary key must be a StringValue, or the cast fails. A missing
        // value gives an empty header.
        com.dranetor.reports.common.value.StringValue stringvalue = (com.dranetor.reports.common.value.StringValue)cellrange.getValue(totalgroupcell.getSummaryCell(crosstabreportobject).getDefinition());
        String s = "";
        if(stringvalue != null)
            s = stringvalue.getString();
        return s;
    }

    protected ValueGrid createValueGridFromContext(DataSection datasection, int i, ReportObjectBase reportobjectbase, DetailSection detailsection, CursorFactory cursorfactory)
        throws FieldException
    {
        Object obj = null;
        try
        {
            // The definition node must be a GroupDefinition2. Both totaller and data-engine
            // failures are rewrapped as FieldException, which buildValues turns back into
            // DataEngineException.
            RecordCursor recordcursor = cursorfactory.createCursor((GroupDefinition2)reportobjectbase.getDefinitionNode(), i);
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
        Object obj = null;
        TotallerDataSection totallerdatasection1;
        if(datasection instanceof TotallerDataSection)
        {
            totallerdatasection1 = (TotallerDataSection)datasection;
        } else
        {
            // A section that is not a totaller section must carry criteria. Its root is then used
            // as the totaller section.
            com.dranetor.reports.common.CommonUtil.Assert.check(datasection.hasCriteria());
            totallerdatasection1 = (TotallerDataSection)datasection.getRoot();
        }
        if(totallerdatasection1 != null)
        {
            ChartValueGrid chartvaluegrid1 = totallerdatasection1.getTotaller();
            // A section with no totaller gives no grid rather than an empty one.
            if(chartvaluegrid1 == null)
                return null;
            chartvaluegrid = ChartGridBuilder.build(summarychart, chartvaluegrid1, totallerdatasection1);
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
        ValueGrid valuegrid = buildFromChartData(chartvaluegrid, 0, 0, reportobjectbase);
        return valuegrid;
        }
        finally
        {
            chartvaluegrid.close();
        }
    }

    public ValueGrid buildFromChartData(ChartValueGrid chartvaluegrid, int i, int j, ReportObjectBase reportobjectbase)
        throws TotallerException
    {
        Object obj = null;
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
            catch(ParseException parseexception1) { return CurrencyValue.zero; }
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
