/*
 * Keeps the rows, columns and cells of a cross-tab grid on top of DataObjectContainer: row
 * containers sit in dataFields, column containers in runningFields and the summary cells in links.
 * Rows and columns are inserted with a group definition built from their formula. Percentage
 * targets of summaries and row direction pairs are renumbered as slots come and go. The cell
 * arrangement style is read from the first cell and pushed to every cell, with row or column
 * labels cleared before and reloaded after. The settings object, shared by the total counts, label
 * checks and transposition, must be set before those methods run.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.collections.IndexPairList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Index 0 of the row and column lists is an entry that addRow and addColumn create first with no
 * formula, so user slot n sits at list index n+1, which is how getDataFieldAt and
 * getRunningFieldAt translate it.
 */
public class CrossTabGrid extends DataObjectContainer
{
    /**
     * Stays null after the no-argument constructor until setSettings is called; getRowCount,
     * getColumnCount, trimLinks, transposeLinks and the label checks dereference it.
     */
    private CrossTabSettings settings = null;

    /**
     * Compares name case-insensitively with user columns and then user rows, both scanned from
     * list index 1 so entry 0 is never compared. i is the list index of the field being named and
     * is skipped only in its own list: with isRunningField true, column i is ignored but row i is
     * still checked. Returns true at the first match.
     */
    static boolean hasDuplicateName(CrossTabGrid ctGrid, String name, int i, boolean isRunningField)
    {
        int runningFieldCount = ctGrid.getRunningFieldCount();
        int dataFieldCount = ctGrid.getDataFieldCount();
        for (int j = 1; j < runningFieldCount; j++)
        {
            if (!isRunningField || i != j)
            {
                ObjectFormat column = ctGrid.getRunningField(j);
                String s = column.getName();
                if (s.equalsIgnoreCase(name))
                {
                    return true;
                }
            }
        }
        for (int k = 1; k < dataFieldCount; k++)
        {
            if (isRunningField || i != k)
            {
                ReportField row = ctGrid.getDataField(k);
                String s = row.getName();
                if (s.equalsIgnoreCase(name))
                {
                    return true;
                }
            }
        }
        return false;
    }

    CrossTabGrid()
    {
    }

    /**
     * The assert makes a null settings object fail at construction rather than at the first total
     * count.
     */
    CrossTabGrid(CrossTabSettings settings)
    {
        CommonUtil.Assert.isTrue(settings != null);
        this.setSettings(settings);
    }

    void setSettings(CrossTabSettings settings)
    {
        this.settings = settings;
    }

    /**
     * The settings object doubles as the grid's layout information.
     */
    public GraphStyle getLayoutInfo()
    {
        return this.settings;
    }

    /**
     * The slot hooks below answer for a grid of one item whatever slotIndex is passed: item count,
     * slot total and base offset are 1, data and slot indexes and offsets are 0, running indexes
     * come from list sizes, getBaseDataSlotCount returns the column list size and
     * getBaseRunningSlotCount the row list size.
     */
    protected int getDataFieldIndex(int slotIndex)
    {
        return 0;
    }

    protected int getRunningIndex(int slotIndex)
    {
        return this.dataFields.size();
    }

    protected int getItemCount()
    {
        return 1;
    }

    protected int getDataIndexForSlot(int slotIndex)
    {
        return 0;
    }

    protected int getRunningIndexForSlot(int slotIndex)
    {
        return this.runningFields.size();
    }

    protected int getSlotTotal()
    {
        return 1;
    }

    protected int getSlotIndex(int i)
    {
        return 0;
    }

    protected int getSlotOffset(int slotIndex)
    {
        return 0;
    }

    protected int getBaseOffset()
    {
        return 1;
    }

    protected int getBaseDataSlotCount()
    {
        return this.runningFields.size();
    }

    protected int getBaseRunningSlotCount()
    {
        return this.dataFields.size();
    }

    /**
     * Counts user rows whose group keeps its totals; getDataFieldAt(i) reads list index i+1, so
     * the bound size()-1 covers every user row. With three user rows of which one suppresses
     * totals the result is 2.
     */
    protected int getRowCount()
    {
        int count = 0;
        for (int i = 0; i < this.dataFields.size() - 1; i++)
        {
            ReportField field = this.getDataFieldAt(i);
            if (!field.getGroup().isSuppressRowColumnTotals())
            {
                count++ ;
            }
        }
        // When no user row contributes, or the list is empty (bound -1, loop skipped), one total
        // row is still kept while the column total is shown; with it suppressed the result stays
        // 0.
        if (!this.settings.isColumnTotalSuppressed() && count == 0)
        {
            count = 1;
        }
        return count;
    }

    /**
     * Mirrors getRowCount over user columns, with the row total setting deciding the fallback of
     * one column.
     */
    protected int getColumnCount()
    {
        int count = 0;
        for (int i = 0; i < this.runningFields.size() - 1; i++)
        {
            ObjectFormat column = this.getRunningFieldAt(i);
            if (!column.getGroup().isSuppressRowColumnTotals())
            {
                count++ ;
            }
        }
        if (!this.settings.isRowTotalSuppressed() && count == 0)
        {
            count = 1;
        }
        return count;
    }

    /**
     * Converts a column container into a new row container; the assert requires a GridContainer
     * before the cast. getRunningFieldFor below does the reverse.
     */
    protected ReportField getDataFieldFor(ObjectFormat runningField)
    {
        CommonUtil.Assert.isTrue(runningField instanceof GridContainer);

        GridContainer runningFieldObject = (GridContainer)runningField;

        return new ElementContainer(runningFieldObject);
    }

    protected ObjectFormat getRunningFieldFor(ReportField field)
    {
        CommonUtil.Assert.isTrue(field instanceof ElementContainer);

        ElementContainer fieldObject = (ElementContainer)field;

        return new GridContainer(fieldObject);
    }

    /**
     * Builds the row with rowNumber as its index, attaches the group formula if one is given,
     * inserts it at list index rowNumber, then moves row-percentage targets up and names the
     * group.
     */
    void insertRow(FieldDefinition2 formula, int rowNumber)
    {
        // rowNumber is narrowed to short for the container's index.
        ElementContainer row = new ElementContainer(this, (short)rowNumber);

        if (formula != null)
        {
            this.initRowFormula(row, formula);
        }

        this.insertDataField(rowNumber, row);

        int userElementCount = this.getDataSlotCount();
        // Runs downward so a target moved from i to i+1 is not met again at i+1. With one entry 0
        // and two user rows, inserting at 1 makes three slots and shifts 2 to 3, then 1 to 2.
        for (int i = userElementCount - 1; i >= rowNumber; i--)
        {
            this.shiftFormulas(i, i + 1, true);
        }
        if (formula != null)
        {
            CrossTabObject report = (CrossTabObject)this.report;
            // Shift binds tighter than OR: the object index moves up eight bits and the row index
            // fills the low bits, so index 3 in object 2 gives 3 | 512 = 515.
            int nameId = row.getIndex() | report.getObjectIndex() << 8;
            row.getGroupOptions().setGroupNameField(formula.getNameFactory().createGroupName(GroupAxis.ROW, nameId));
        }
    }

    void initRowFormula(ElementContainer row, FieldDefinition2 formula)
    {
        CommonUtil.Assert.isTrue(formula != null);
        // The group definition is created on the current page and initialized for this row's index
        // in the report's document.
        GroupDefinition groupFormulas = new GroupDefinition(getCurrentPage());
        // the group of a row is a row group (type code 2) of this cross-tab
        groupFormulas.getGroup().initialize(GroupType.GROUP, row.getIndex(), ((CrossTabObject)this.report).getDocument(), false);
        groupFormulas.getGroup().setConditionField(formula);
        // Attaching the format and then setting its parent links row and group both ways; the last
        // assert checks the initialized group reports the ROW axis.
        row.attachFormat(groupFormulas);
        groupFormulas.setParentObject(row);
        CommonUtil.Assert.isTrue(groupFormulas.getGroup().getAxis() == GroupAxis.ROW);
    }

    void addRow(FieldDefinition2 formula)
    {
        // On an empty grid a formula row first creates the formula-less entry 0 through
        // addRow(null), which inserts at 0 without recursing again, so the formula row lands at
        // list index 1. addRow(null) on its own just appends a bare row.
        if (this.dataFields.size() == 0 && formula != null)  // init first row
        {
            this.addRow(null);
        }
        this.insertRow(formula, this.dataFields.size());
    }

    /**
     * Same steps as insertRow for columns: GridContainer, column group formula, column-percentage
     * targets and a COLUMN-axis group name built from the same index and object-index packing.
     */
    void insertColumn(FieldDefinition2 formula, int columnNumber)
    {
        GridContainer column = new GridContainer(this, (short)columnNumber);

        if (formula != null)
        {
            this.initColumnFormula(column, formula);
        }

        this.insertRunningField(columnNumber, column);

        int userElementCount = this.getRunningSlotCount();
        // Downward for the same reason as in insertRow: each target is moved once.
        for (int i = userElementCount - 1; i >= columnNumber; i--)
        {
            this.shiftFormulas(i, i + 1, false);
        }
        if (formula != null)
        {
            CrossTabObject report = (CrossTabObject)this.report;
            int nameId = column.getIndex() | report.getObjectIndex() << 8;
            column.getGroupOptions().setGroupNameField(formula.getNameFactory().createGroupName(GroupAxis.COLUMN, nameId));
        }
    }

    void initColumnFormula(GridContainer column, FieldDefinition2 formula)
    {
        CommonUtil.Assert.isTrue(formula != null);
        GroupDefinition groupFormulas = new GroupDefinition(getCurrentPage());
        // the group of a column is a column group (type code 1) of this cross-tab
        groupFormulas.getGroup().initialize(GroupType.STANDARD, column.getIndex(), ((CrossTabObject)this.report).getDocument(), false);
        groupFormulas.getGroup().setConditionField(formula);
        // The group built with STANDARD type must report the COLUMN axis, which the closing assert
        // checks.
        column.attachFormat(groupFormulas);
        groupFormulas.setParentObject(column);
        CommonUtil.Assert.isTrue(groupFormulas.getGroup().getAxis() == GroupAxis.COLUMN);
    }

    void addColumn(FieldDefinition2 formula)
    {
        // As in addRow, entry 0 is created first so the first formula column gets list index 1.
        if (this.runningFields.size() == 0 && formula != null)  // init first column
        {
            this.addColumn(null);
        }
        this.insertColumn(formula, this.runningFields.size());
    }

    /**
     * The new cell takes the style of cell 0, so the first cell of a grid is built with INVALID
     * since no cell exists yet; addLink then places it at the given row and column.
     */
    protected ReportObjectListSection createLink(ReportField field, ObjectFormat runningField, int rowNumber, int columnNumber)
    {
        ReportObjectListSection listSection = new ReportObjectListSection(this, field, runningField, this.getCrossTabStyle());
        CommonUtil.Assert.isTrue(listSection != null);
        this.addLink(listSection, field, runningField, rowNumber, columnNumber);
        return listSection;
    }

    /**
     * The grid's style is that of its first cell; setStyle keeps every cell on the same value.
     */
    public FieldGrid.ArrangementType getCrossTabStyle()
    {
        if (this.links.size() == 0)
        {
            return FieldGrid.ArrangementType.INVALID;
        }
        ReportObjectListSection listSection = (ReportObjectListSection)this.getLink(0);
        return listSection.getKind();
    }

    /**
     * Reads the definition of the i-th element of cell 0; the asserts require at least one cell
     * and i below its element total.
     */
    FieldDefinition2 getFormulaAt(int i)
    {
        CommonUtil.Assert.isTrue(this.getLink(0) instanceof ReportObjectListSection);
        ReportObjectListSection link = (ReportObjectListSection)this.getLink(0);
        CommonUtil.Assert.isTrue(link != null);
        CommonUtil.Assert.isTrue(i < link.getElementTotal());
        FieldObject field = link.getElementAt(i);
        CommonUtil.Assert.isTrue(field != null);
        return field.getFieldDefinition();
    }

    void setCrossTabStyle(FieldGrid.ArrangementType style)
    {
        this.setStyle(style,true,true);
    }

    /**
     * Changes the arrangement of every cell. When columns is true, labels are cleared under the
     * old style before the change and reloaded under the new one; when rows is true the report is
     * laid out again.
     */
    void setStyle(FieldGrid.ArrangementType style, boolean rows, boolean columns)
    {
        // Same style as now: nothing is cleared, changed or laid out.
        if (style.getValue() == this.getCrossTabStyle().getValue())
        {
            return;
        }
        if (columns)
        {
            // Must run before the loop, while getCrossTabStyle still returns the old style, so the
            // right side's labels are cleared.
            this.applyStyleBefore();
        }
        int linkCount = this.getLinkCount();
        for (int i = 0; i < linkCount; i++)
        {
            ReportObjectListSection listSection = (ReportObjectListSection)this.getLink(i);
            CommonUtil.Assert.isTrue(listSection != null);
            listSection.setArrangement(style);
        }
        if (columns)
        {
            // After the loop cell 0 carries the new style, so restoreStyle reloads labels for the
            // new side.
            this.restoreStyle();
        }
        if (rows)
        {
            this.report.layoutChildren();
        }
    }

    /**
     * A plain summary: no percentage, with percentage target 0.
     */
    void addSummary(FieldDefinition2 formula, SummaryOperation operation, FieldDefinition2 targetFormula, int index)
    {
        this.addSummaryWithStyle(formula, operation, targetFormula, index, SummaryField.PercentageType.NONE, 0);
    }

    /**
     * The summary is created through the read context of the report's document and stored in slot
     * index of the link fields; each assert stops the call if the report, document or read context
     * is missing.
     */
    void addSummaryWithStyle(FieldDefinition2 formula, SummaryOperation operation, FieldDefinition2 targetFormula, int index, SummaryField.PercentageType percentageType, int percentageTarget)
    {
        CrossTabObject reportField = (CrossTabObject)this.report;
        CommonUtil.Assert.isTrue(reportField != null);
        ReportDefinition reportDef = reportField.getDocument();
        CommonUtil.Assert.isTrue(reportDef != null);
        ReadContext readContext = reportDef.getReadContext();
        CommonUtil.Assert.isTrue(readContext != null);
        this.setLinkField(readContext.createSummary(reportField, formula, operation, targetFormula, index, percentageType, percentageTarget));
    }

    void applyToLinks(FieldDefinition2 field, int index)
    {
        // The base inserts the field at slot index first; the row direction pairs are then
        // renumbered so pairs at or above index move up one.
        super.applyToLinks(field, index);
        this.updateOrder(true, index);
    }

    /**
     * With summary labels shown, the label at fieldIndex is removed from every row (style 0) or
     * every column (style 1), entry 0 included, before the base drops the slot; any other style
     * fails the assert.
     */
    protected void trimLinks(int fieldIndex)
    {
        if (this.settings.showsSummaryLabels())
        {
            switch (this.getCrossTabStyle().getValue())
            {
                case 0:
                {
                    int total = this.getDataFieldCount();
                    for (int i = 0; i < total; ++i)
                    {
                        ElementContainer row = (ElementContainer)this.getDataField(i);
                        row.removeElement(fieldIndex);
                    }
                    break;
                }
                case 1:
                {
                    int total = this.getRunningFieldCount();
                    for (int i = 0; i < total; ++i)
                    {
                        GridContainer column = (GridContainer)this.getRunningField(i);
                        column.removeElementAt(fieldIndex);
                    }
                    break;
                }
                default:
                {
                    CommonUtil.Assert.isTrue(false, "Unexpected crossTabStyle");
                }
            }
        }

        super.trimLinks(fieldIndex);
        // Runs after the base trim, dropping pairs that pointed at the removed slot and moving
        // higher ones down.
        this.updateOrder(false, fieldIndex);
    }

    /**
     * Renumbers the direction index pairs of every row slot after a summary slot is inserted (inserted
     * true) or removed (inserted false). A pair that points at a removed slot is dropped. With indices
     * {0,2,3}, removing 2 gives {0,2}, and inserting at 2 gives {0,3,4}. Column entries are not
     * touched.
     */
    private void updateOrder(boolean inserted, int index)
    {
        // getDataFieldAt skips entry 0, so only user rows hold renumbered pairs.
        for (int i = 0; i < this.getDataSlotCount(); ++i)
        {
            ElementContainer row = (ElementContainer)this.getDataFieldAt(i);
            GroupOptions2 go = row.getGroupOptions();
            IndexPairList pairs = go.getCrosstabDirectionIndexPairs();
            IndexPairList newPairs = new IndexPairList();
            for (int j = 0; j < pairs.size(); j++)
            {
                int idx = pairs.getIndex(j);
                if (!inserted && index == idx)
                {
                    continue;
                }
                if (idx >= index)
                {
                    newPairs.add(pairs.getKey(j), inserted ? idx + 1 : idx - 1);
                }
                else
                {
                    newPairs.add(pairs.getKey(j), idx);
                }
            }
            go.setCrosstabDirectionIndexPairs(newPairs);
            // Only a removal drops a pair, so a size change means a row referenced the removed
            // slot; its direction then falls back to DEFAULT.
            if (newPairs.size() != pairs.size())
            {
                go.setDirection(FieldKind.DEFAULT);
            }
        }
    }

    /**
     * Called while the old style is current: style 0 clears every row's elements, style 1 every
     * column's, and any other style leaves both alone.
     */
    void applyStyleBefore()
    {
        switch (this.getCrossTabStyle().getValue())
        {
            case 0:
            {
                this.applyRowsStyle(true);
                break;
            }
            case 1:
            {
                this.applyRowsStyle(false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * true empties every row container, entry 0 included; false empties every column container.
     */
    void applyRowsStyle(boolean setRows)
    {
        if (setRows)
        {
            int total = this.getDataFieldCount();
            for (int i = 0; i < total; ++i)
            {
                ElementContainer row = (ElementContainer)this.getDataField(i);
                row.removeAllElements();
            }
        }
        else
        {
            int total = this.getRunningFieldCount();
            for (int i = 0; i < total; ++i)
            {
                GridContainer column = (GridContainer)this.getRunningField(i);
                column.removeAllElements();
            }
        }
    }

    /**
     * Called after the new style is set; style 0 reloads row labels, style 1 column labels, and
     * any other value fails the assert.
     */
    void restoreStyle()
    {
        switch (this.getCrossTabStyle().getValue())
        {
            case 0:
            {
                this.restoreRows(true);
                break;
            }
            case 1:
            {
                this.restoreRows(false);
                break;
            }
            default:
            {
                CommonUtil.Assert.isTrue(false);
                break;
            }
        }
    }

    /**
     * Walks every row (true) or every column (false), entry 0 included, through the
     * clear-and-reload check below.
     */
    void restoreRows(boolean isPromptRows )
    {
        if (isPromptRows)
        {
            int total = this.getDataFieldCount();
            for (int i = 0; i < total; ++i)
            {
                ElementContainer row = (ElementContainer)this.getDataField(i);
                this.clearRowFormula(row);
            }
        }
        else
        {
            int total = this.getRunningFieldCount();
            for (int i = 0; i < total; ++i)
            {
                GridContainer column = (GridContainer)this.getRunningField(i);
                this.clearColumnFormula(column);
            }
        }
    }

    void clearRowFormula(ElementContainer row)
    {
        // Elements are reloaded only under style 0 with labels shown and when the row's label
        // count differs from the number of link slots, so a row already matching is left as is.
        if ((this.getCrossTabStyle().getValue() == 0)
                && (this.settings.showsSummaryLabels())
                && (row.getLabelCount() != this.getLinkSlotCount()))
        {
            row.loadElements(null);
        }
    }

    void clearColumnFormula(GridContainer column)
    {
        // Column counterpart: style 1, labels shown and a label count that differs from the link
        // slot count.
        if ((this.getCrossTabStyle().getValue() == 1)
                && (this.settings.showsSummaryLabels())
                && (column.getLabelCount() != this.getLinkSlotCount()))
        {
            column.loadElements(null);
        }
    }

    void validateCells(int slotIndex, boolean alwaysUse)
    {
        // Asserts that every cell, entry-0 row and column included, has an element at slotIndex.
        for (int i = 0; i < this.getDataFieldCount(); i++)
        {
            for (int j = 0; j < this.getRunningFieldCount(); j++)
            {
                CommonUtil.Assert.isTrue(this.getLink(i, j).getElementAt(slotIndex) != null);
            }
        }
    }

    void applyToCells(int slotInt, FieldProperties cellProps)
    {
        for (int i = 0; i < this.getDataFieldCount(); i++)
        {
            for (int j = 0; j < this.getRunningFieldCount(); j++)
            {
                // Cells without an element at slotInt are skipped, so the properties reach only
                // existing elements.
                FieldObject cell = this.getLink(i, j).getElementAt(slotInt);
                if (cell != null)
                {
                    cell.setFormulas(cellProps);
                }
            }
        }
    }

    /**
     * User rows plus user columns: the range of the combined index used by getNextRowRef.
     */
    int getTotalCount()
    {
        return this.getDataSlotCount() + this.getRunningSlotCount();
    }

    /**
     * Numbers user rows first and then user columns. With entry 0 and two user rows (size 3),
     * index 0 and 1 give rows 0 and 1, index 2 gives column 0 and index 3 column 1.
     */
    GroupOptions2 getNextRowRef(int index)
    {
        index++;
        if (index < this.dataFields.size())
        {
            return this.getRowRef(index - 1);
        }
        else
        {
            return this.getColumnRef(index - this.dataFields.size());
        }
    }

    /**
     * previous true uses the rows-first numbering of getNextRowRef; false numbers user columns
     * first and then user rows, each measured against getRunningFieldCount.
     */
    GroupOptions2 getAdjacentRef(int index, boolean previous)
    {
        if (previous)
        {
            return this.getNextRowRef(index);
        }
        else
        {
            index++;
            if (index < this.getRunningFieldCount())
            {
                return this.getColumnRef(index - 1);
            }
            else
            {
                return this.getRowRef(index - this.getRunningFieldCount());
            }
        }
    }

    /**
     * Entry 0 is not a slot; an empty or entry-only list gives 0, not -1.
     */
    public int getDataSlotCount()
    {
        int size = this.dataFields.size();
        if (size <= 1)
        {
            return 0;
        }
        return size - 1;
    }

    public int getRunningSlotCount()
    {
        int size = this.runningFields.size();
        if (size <= 1)
        {
            return 0;
        }
        return size - 1;
    }

    /**
     * Index is a user slot; adding one skips entry 0 and the assert keeps it inside the list.
     */
    public ReportField getDataFieldAt(int index)
    {
        ReportField field = null;
        index++;
        CommonUtil.Assert.isTrue(index < this.dataFields.size());
        field = this.getDataField(index);
        CommonUtil.Assert.isTrue(field != null);
        return field;
    }

    public ObjectFormat getRunningFieldAt(int index)
    {
        ObjectFormat field = null;
        index++;
        CommonUtil.Assert.isTrue(index < this.runningFields.size());
        field = this.getRunningField(index);
        CommonUtil.Assert.isTrue(field != null);
        return field;
    }

    /**
     * Group options of user row index; getColumnRef below does the same for columns.
     */
    GroupOptions2 getRowRef(int index)
    {
        ElementContainer row = null;
        row = (ElementContainer)this.getDataFieldAt(index);
        CommonUtil.Assert.isTrue(row != null);
        return row.getGroupOptions();
    }

    GroupOptions2 getColumnRef(int index)
    {
        GridContainer column = null;
        column = (GridContainer)this.getRunningFieldAt(index);
        CommonUtil.Assert.isTrue(column != null);
        return column.getGroupOptions();
    }

    boolean isGroupable()
    {
        // Grouping needs shown labels and style 1; isSortable below needs shown labels and style
        // 0.
        return this.settings.showsSummaryLabels() && this.getCrossTabStyle().getValue() == 1;
    }

    boolean isSortable()
    {
        return this.settings.showsSummaryLabels() && this.getCrossTabStyle().getValue() == 0;
    }

    /**
     * With one item this reads row list entry 0: its height, plus the height of element 0 and the
     * report's vertical spacing when it has a total. Height 40, element 12 and spacing 4 give 56.
     */
    protected int computeSize()
    {
        int itemCount = this.getItemCount();
        CommonUtil.Assert.isTrue(itemCount > 0);

        ElementContainer fieldObject = (ElementContainer)this.getDataField(this.getDataFieldIndex(itemCount < 1 ? 0 : itemCount - 1));

        CommonUtil.Assert.isTrue(fieldObject != null);
        int size = fieldObject.getExtent().cy;

        if (fieldObject.hasTotal())
        {
            size += fieldObject.getElementExtent(0) + this.report.getSpacingOf(AxisKind.AxisDirection.VERTICAL);
        }
        return size;
    }

    /**
     * Looks for a row and a column, entry 0 of each included, whose group order formulas are equal
     * and not null on the column side; the first pair found ends the search.
     */
    boolean hasSharedFormula()
    {
        boolean hasShared = false;

        for (int i = 0; (i < this.getDataFieldCount()) && !hasShared; i++)
        {
            ReportField field = this.getDataField(i);
            CommonUtil.Assert.isTrue(field instanceof ElementContainer);

            GroupOptions2 rowRef = ((ElementContainer)field).getGroupOptions();

            for (int j = 0; (j < this.getRunningFieldCount()) && !hasShared; j++)
            {
                ObjectFormat columnField = this.getRunningField(j);
                CommonUtil.Assert.isTrue(columnField instanceof GridContainer);

                GroupOptions2 columnRef = ((GridContainer)columnField).getGroupOptions();

                if ((columnRef.getGroupOrderFormula() != null) && columnRef.getGroupOrderFormula().equals(rowRef.getGroupOrderFormula()))
                {
                    hasShared = true;
                    break;
                }
            }
            if (hasShared)
            {
                return hasShared;
            }
        }
        return hasShared;
    }

    /**
     * Scans every row and then every column, entry 0 included, returning true at the first
     * condition formula that is not resolved; rows and columns with no condition formula are
     * passed over.
     */
    boolean hasUnresolvedFormula()
    {
        int rowCount = this.dataFields.size();
        for (int i = 0; i < rowCount; i++)
        {
            ElementContainer row = (ElementContainer)this.getDataField(i);
            CommonUtil.Assert.isTrue(row != null);

            FieldDefinition2 formula = row.getGroupOptions().getConditionField();
            if (formula != null)
            {
                // a formula without valid code is skipped
                if (formula.isFormula())
                {
                    FieldDefinition formulaField = (FieldDefinition)formula;
                    CommonUtil.Assert.isTrue(formulaField.getFormulaInfo() != null);
                    if (!formulaField.getFormulaInfo().hasValidCode())
                    {
                        continue;
                    }
                }
                CommonUtil.Assert.isTrue(formula != null);
                if (!formula.isResolved())
                {
                    return true;
                }
            }
        }
        int columnCount = this.runningFields.size();
        for (int i = 0; i < columnCount; i++)
        {
            GridContainer column = (GridContainer)this.getRunningField(i);
            CommonUtil.Assert.isTrue(column != null);

            FieldDefinition2 formula = column.getGroupOptions().getConditionField();
            if (formula != null)
            {
                // a formula without valid code is skipped
                if (formula.isFormula())
                {
                    FieldDefinition formulaField = (FieldDefinition)formula;
                    CommonUtil.Assert.isTrue(formulaField.getFormulaInfo() != null);
                    if (!formulaField.getFormulaInfo().hasValidCode())
                    {
                        continue;
                    }
                }
                CommonUtil.Assert.isTrue(formula != null);
                if (!formula.isResolved())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns a list index in the row list, else in the column list, matched with equals. The
     * index does not say which list matched, and a miss returns 0 like a match on entry 0.
     */
    int indexOf(GridElement formulaObject)
    {
        int index = 0;
        for (int i = 0; i < this.dataFields.size(); i++)
        {
            if (this.getDataField(i).equals(formulaObject))
            {
                index = i;
                return index;
            }
        }

        for (int i = 0; i < this.runningFields.size(); i++)
        {
            if (this.getRunningField(i).equals(formulaObject))
            {
                index = i;
                return index;
            }
        }
        return index;
    }

    /**
     * True as soon as any row or column, entry 0 included, has a summary.
     */
    boolean containsSummary()
    {
        int rowCount = this.dataFields.size();
        for (int i = 0; i < rowCount; i++)
        {
            if (this.getDataField(i).hasSummary())
            {
                return true;
            }
        }
        int columnCount = this.runningFields.size();
        for (int i = 0; i < columnCount; i++)
        {
            if (this.getRunningField(i).hasSummary())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when a row or column formula is unresolved, or when the
     * operand of a summary or one of its dependencies is restricted.
     */
    boolean isValid()
    {
        if (this.hasUnresolvedFormula())
        {
            return false;
        }
        // Every link field is cast to SummaryField2, so each slot must hold a summary.
        int linkCount = this.getLinkSlotCount();
        for (int i = 0; i < linkCount; ++i)
        {
            SummaryField2 summaryField = (SummaryField2)this.getLinkField(i);
            FieldDefinition2 operandField = summaryField.getLeftOperand();
            if (operandField.isRestricted())
            {
                return false;
            }
            // check the dependencies of this summary's operand
            Set dependencies = new HashSet();
            // The dependency set is filled by walking the operand's field dependencies with a
            // fresh traversal context.
            FieldDefinition2.buildDependencyFieldSet(operandField, dependencies, new TraversalContext());
            Iterator iter = dependencies.iterator();
            while (iter.hasNext())
            {
                Object o = iter.next();
                CommonUtil.Assert.isTrue(o instanceof FieldDefinition2);
                FieldDefinition2 d = (FieldDefinition2)o;
                CommonUtil.Assert.isTrue(d != null);
                // The operand may appear in its own dependency set; it was already checked above,
                // so it is skipped.
                if (!d.equals(operandField))
                {
                    if (d.isRestricted())
                    {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Sends FIELD_CHANGED to the group order formula of every row and column, entry 0 included,
     * skipping those without one.
     */
    void setFormulasForAll()
    {
        for (int i = 0; i < this.getDataFieldCount(); i++)
        {
            ReportField field = this.getDataField(i);
            CommonUtil.Assert.isTrue(field instanceof ElementContainer);

            FieldDefinition2 formula = ((ElementContainer)field).getGroupOptions().getGroupOrderFormula();
            if (formula != null)
            {
                formula.notifyChange(ChangeEvent.FIELD_CHANGED);
            }
        }

        for (int i = 0; i < this.getRunningFieldCount(); i++)
        {
            CommonUtil.Assert.isTrue(this.getRunningField(i) instanceof GridContainer);

            FieldDefinition2 formula = ((GridContainer)this.getRunningField(i)).getGroupOptions().getGroupOrderFormula();
            if (formula != null)
            {
                formula.notifyChange(ChangeEvent.FIELD_CHANGED);
            }
        }
    }

    /**
     * SQL expression fields and field definitions found by the base lookup come back wrapped; any
     * other result, null included since instanceof is false for null, is returned unchanged.
     */
    FieldDefinition2 lookupValue(String name)
    {
        FieldDefinition2 formula = super.lookupValue(name);
        if (formula instanceof SqlExpressionField || formula instanceof FieldDefinition)
        {
            return new WrappedFieldDefinition(formula);
        }
        return formula;
    }

    /**
     * The settings are transposed before the base swaps the links, and labels are reloaded for the
     * style cell 0 then has, followed by a layout pass.
     */
    protected void transposeLinks()
    {
        this.settings.transpose();

        super.transposeLinks();

        if (this.settings.showsSummaryLabels())
        {
            CommonUtil.Assert.isTrue(this.getCrossTabStyle().getValue() != -1);
            this.restoreRows(this.getCrossTabStyle().getValue() == 0);
            this.report.layoutChildren();
        }
        // Both flags are read before either is written, so row and column total suppression trade
        // places.
        boolean rowTotal = this.settings.isRowTotalSuppressed();
        boolean columnTotal = this.settings.isColumnTotalSuppressed();
        this.settings.setRowTotalSuppressed(columnTotal);
        this.settings.setColumnTotalSuppressed(rowTotal);

        // Both levels are read before either is set. The running level takes the old data level
        // only when hasTopLevelRunning is true; the data level always takes the old running level.
        int topLevelData = this.settings.getTopLevelData();
        int topLevelRunning = this.settings.getTopLevelRunning();
        if (this.settings.hasTopLevelRunning())
        {
            this.settings.setTopLevelRunning(topLevelData);
        }
        this.settings.setTopLevelData(topLevelRunning);
    }

    /**
     * Column removal: percentage targets from the removed index upward are shifted one lower in
     * ascending order, then a target equal to the new slot count is set to 0.
     */
    protected void removeRunningField(ObjectFormat column)
    {
        // Read before the base removal, since the column cannot be found in the list afterwards.
        int operandToRemove = this.indexOf(column);
        super.removeRunningField(column);
        for (int i = operandToRemove; i < this.getRunningFieldCount(); i++)
        {
            this.shiftFormulas(i, i - 1, false);
        }
        this.shiftFormulas(this.getRunningSlotCount(), 0, false);
    }

    protected void removeDataField(ReportField row)
    {
        // Read before the base removal for the same reason; the row-percentage targets then follow
        // the steps of removeRunningField.
        int operandToRemove = this.indexOf(row);
        super.removeDataField(row);
        for (int i = operandToRemove; i < this.getDataFieldCount(); i++)
        {
            this.shiftFormulas(i, i - 1, true);
        }
        this.shiftFormulas(this.getDataSlotCount(), 0, true);
    }

    /**
     * Moves one index per call: each summary whose percentage type matches the axis and whose
     * target equals oldIndex gets newIndex. A row summary targeting 2 with (2, 3, true) now
     * targets 3; column summaries stay put.
     */
    private void shiftFormulas(int oldIndex, int newIndex, boolean isRowTarget)
    {
        for (int i = 0; i < this.getLinkSlotCount(); i++)
        {
            SummaryField2 summaryField = (SummaryField2)this.getLinkField(i);
            if ((summaryField.getPercentageType() == (isRowTarget ? SummaryField.PercentageType.ROW : SummaryField.PercentageType.COLUMN)) && (summaryField.getPercentageIndex() == oldIndex))
            {
                summaryField.setPercentageIndex(newIndex);
            }
        }
    }

    /**
     * Ready once the grid has its entry-0 row and column and a cell joining them.
     */
    boolean isReady()
    {
        // getLinkCount counts cells, so a grid with a row and column but no cell is not ready.
        return this.getDataFieldCount() > 0 && this.getRunningFieldCount() > 0 && this.getLinkCount() > 0;
    }

    /**
     * Compact: no user row and no user column, only entry 0 of each list.
     */
    boolean isCompact()
    {
        return this.getDataSlotCount() == 0 && this.getRunningSlotCount() == 0;
    }

    /**
     * Clears the group order formula of every row and column, entry 0 included (the formulas
     * hasSharedFormula compares).
     */
    void clearFormulas()
    {
        // Counts and list indexes here include entry 0 of each list.
        for (int i = 0; i < this.getDataFieldCount(); i++)
        {
            ((ElementContainer)this.getDataField(i)).getGroupOptions().setGroupOrderFormula(null);
        }
        for (int i = 0; i < this.getRunningFieldCount(); i++)
        {
            ((GridContainer)this.getRunningField(i)).getGroupOptions().setGroupOrderFormula(null);
        }
    }

    /**
     * The column grand totals are the total row getRowCount keeps while the column total is not
     * suppressed: adding them lifts the suppression, removing them sets it; the report is laid
     * out again.
     */
    void addGrandTotals()
    {
        // Lifting the suppression restores the fallback total row of getRowCount.
        this.settings.setColumnTotalSuppressed(false);
        this.report.layoutChildren();
    }

    void removeGrandTotals()
    {
        this.settings.setColumnTotalSuppressed(true);
        this.report.layoutChildren();
    }

    // The names callers use for the members above.

    void insertRowField(FieldDefinition2 formula, int rowNumber)
    {
        insertRow(formula, rowNumber);
    }

    void insertColumnField(FieldDefinition2 formula, int columnNumber)
    {
        insertColumn(formula, columnNumber);
    }

    // The summaries of the grid are the fields every cell shows.

    public int getSummaryCount()
    {
        // The count getSummary and getSummaryAt index against.
        return this.getFieldCount();
    }

    public FieldDefinition2 getSummary(int index)
    {
        return this.getField(index);
    }

    FieldDefinition2 getSummaryAt(int index)
    {
        return this.getField(index);
    }

    void setOwner(CrossTabReportObject owner)
    {
        this.setReport(owner);
    }

    /** drops every row, column and cell. */
    void clear()
    {
        this.clearChildren();
    }

    // The row and column containers and the summary sections (cells) as lists.

    List getRowContainers()
    {
        // The row list as the base container holds it, entry 0 included.
        return this.getDataFields();
    }

    List getColumnContainers()
    {
        return this.getRunningFields();
    }

    List getSummarySections()
    {
        return this.getLinks();
    }

    /**
     * Counts cells, not link slots.
     */
    int getSummarySectionCount()
    {
        return this.getLinkCount();
    }
}
