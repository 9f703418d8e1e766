package com.dranetor.reports.reportdefinition;

/**
 * The display settings of a cross-tab grid: grand totals and labels of rows and columns, totals
 * suppressed, nesting and repeating of labels, the gap between rows, the unset index and the
 * top-level data/running positions; the grid layout settings are the inherited GraphStyle.
 * The cross-tab stores them in this order (CrossTabReportObject.writeContent): show row grand
 * totals (isWrapping), show row labels (isKeepTogether), unset index, row gap, show column labels,
 * suppress columns, nested, repeating, show column grand totals (hasGroups).
 */
public class CrossTabSettings extends GraphStyle
{
    private boolean showRowGrandTotals = true;
    private boolean showRowLabels = true;
    private boolean showColumnGrandTotals = true;
    private boolean showColumnLabels = true;
    private boolean suppressColumns;
    private boolean nested;
    private boolean repeating;
    private boolean rowTotalSuppressed;
    private boolean columnTotalSuppressed;
    private int rowGap;
    private int unsetIndex = -1;
    /** Positions of the top-level data and running fields; -1 for none. */
    private int topLevelData = -1;
    private int topLevelRunning = -1;
    // Label layout settings the grid keeps (record 185 has no room for them): defaults are the
    // plain layout, one label row/column per group, no summary labels, no indent or offset.
    private boolean showSummaryLabels;
    private boolean bandedRowLabels;
    private boolean bandedColumnLabels;
    private boolean mergedRowLabels;
    private boolean mergedColumnLabels;
    private boolean extendLastLabel;
    private int rowLabelIndent;
    private int columnLabelIndent;
    private int labelOffset;
    /** Where the totals go: column totals above the groups, row totals left of them (default: after). */
    private boolean columnTotalsOnTop;
    private boolean rowTotalsOnLeft;

    public CrossTabSettings()
    {
    }

    /** A copy of the settings (the grid layout settings included). */
    public CrossTabSettings(CrossTabSettings other)
    {
        super(other);
        showRowGrandTotals = other.showRowGrandTotals;
        showRowLabels = other.showRowLabels;
        showColumnGrandTotals = other.showColumnGrandTotals;
        showColumnLabels = other.showColumnLabels;
        suppressColumns = other.suppressColumns;
        nested = other.nested;
        repeating = other.repeating;
        rowTotalSuppressed = other.rowTotalSuppressed;
        columnTotalSuppressed = other.columnTotalSuppressed;
        rowGap = other.rowGap;
        unsetIndex = other.unsetIndex;
        topLevelData = other.topLevelData;
        topLevelRunning = other.topLevelRunning;
        showSummaryLabels = other.showSummaryLabels;
        bandedRowLabels = other.bandedRowLabels;
        bandedColumnLabels = other.bandedColumnLabels;
        mergedRowLabels = other.mergedRowLabels;
        mergedColumnLabels = other.mergedColumnLabels;
        extendLastLabel = other.extendLastLabel;
        rowLabelIndent = other.rowLabelIndent;
        columnLabelIndent = other.columnLabelIndent;
        labelOffset = other.labelOffset;
        columnTotalsOnTop = other.columnTotalsOnTop;
        rowTotalsOnLeft = other.rowTotalsOnLeft;
    }

    public void setShowRowGrandTotals(boolean show)
    {
        showRowGrandTotals = show;
    }

    public boolean isWrapping()
    {
        return showRowGrandTotals;
    }

    public void setShowRowLabels(boolean show)
    {
        showRowLabels = show;
    }

    public boolean isKeepTogether()
    {
        return showRowLabels;
    }

    public void setShowColumnGrandTotals(boolean show)
    {
        showColumnGrandTotals = show;
    }

    public boolean hasGroups()
    {
        return showColumnGrandTotals;
    }

    public void setShowColumnLabels(boolean show)
    {
        showColumnLabels = show;
    }

    public boolean isShowingColumnLabels()
    {
        return showColumnLabels;
    }

    public void setSuppressColumns(boolean suppress)
    {
        suppressColumns = suppress;
    }

    public boolean isSuppressingColumns()
    {
        return suppressColumns;
    }

    public void setNested(boolean nested)
    {
        this.nested = nested;
    }

    public boolean isNested()
    {
        return nested;
    }

    public void setRepeating(boolean repeating)
    {
        this.repeating = repeating;
    }

    public boolean isRepeating()
    {
        return repeating;
    }

    public void setRowTotalSuppressed(boolean suppressed)
    {
        rowTotalSuppressed = suppressed;
    }

    public boolean isRowTotalSuppressed()
    {
        return rowTotalSuppressed;
    }

    public void setColumnTotalSuppressed(boolean suppressed)
    {
        columnTotalSuppressed = suppressed;
    }

    public boolean isColumnTotalSuppressed()
    {
        return columnTotalSuppressed;
    }

    public void setRowGap(int gap)
    {
        rowGap = gap;
    }

    public int getRowGap()
    {
        return rowGap;
    }

    public void setUnsetIndex(int index)
    {
        unsetIndex = index;
    }

    public int getUnsetIndex()
    {
        return unsetIndex;
    }

    public int getTopLevelData()
    {
        return topLevelData;
    }

    public void setTopLevelData(int position)
    {
        topLevelData = position;
    }

    public int getTopLevelRunning()
    {
        return topLevelRunning;
    }

    public void setTopLevelRunning(int position)
    {
        topLevelRunning = position;
    }

    public boolean hasTopLevelRunning()
    {
        return topLevelRunning != -1;
    }

    /** Whether each summary's label is shown beside the row (style 0) or column (style 1) labels. */
    public boolean showsSummaryLabels()
    {
        return showSummaryLabels;
    }

    public void setShowSummaryLabels(boolean show)
    {
        showSummaryLabels = show;
    }

    /** The space between cells: the grid's spacing between (GraphStyle). */
    public int getCellSpacing()
    {
        return getSpacingBetween();
    }

    public boolean usesBandedRowLabels()
    {
        return bandedRowLabels;
    }

    public void setBandedRowLabels(boolean banded)
    {
        bandedRowLabels = banded;
    }

    public boolean usesBandedColumnLabels()
    {
        return bandedColumnLabels;
    }

    public void setBandedColumnLabels(boolean banded)
    {
        bandedColumnLabels = banded;
    }

    public boolean usesMergedRowLabels()
    {
        return mergedRowLabels;
    }

    public void setMergedRowLabels(boolean merged)
    {
        mergedRowLabels = merged;
    }

    public boolean usesMergedColumnLabels()
    {
        return mergedColumnLabels;
    }

    public void setMergedColumnLabels(boolean merged)
    {
        mergedColumnLabels = merged;
    }

    /** Whether the last open labels run to the last band of a piece. */
    public boolean extendsLastLabel()
    {
        return extendLastLabel;
    }

    public void setExtendLastLabel(boolean extend)
    {
        extendLastLabel = extend;
    }

    public int getRowLabelIndent()
    {
        return rowLabelIndent;
    }

    public void setRowLabelIndent(int indent)
    {
        rowLabelIndent = indent;
    }

    public int getColumnLabelIndent()
    {
        return columnLabelIndent;
    }

    public void setColumnLabelIndent(int indent)
    {
        columnLabelIndent = indent;
    }

    /** The outer levels that take no label row/column of their own. */
    public int getLabelOffset()
    {
        return labelOffset;
    }

    public void setLabelOffset(int offset)
    {
        labelOffset = offset;
    }

    public boolean isColumnTotalsOnTop()
    {
        return columnTotalsOnTop;
    }

    public void setColumnTotalsOnTop(boolean onTop)
    {
        columnTotalsOnTop = onTop;
    }

    public boolean isRowTotalsOnLeft()
    {
        return rowTotalsOnLeft;
    }

    public void setRowTotalsOnLeft(boolean onLeft)
    {
        rowTotalsOnLeft = onLeft;
    }

    /** Rows become columns: the row and column settings change places. */
    public void transpose()
    {
        boolean b = showRowGrandTotals;
        showRowGrandTotals = showColumnGrandTotals;
        showColumnGrandTotals = b;
        b = showRowLabels;
        showRowLabels = showColumnLabels;
        showColumnLabels = b;
        b = rowTotalSuppressed;
        rowTotalSuppressed = columnTotalSuppressed;
        columnTotalSuppressed = b;
        b = bandedRowLabels;
        bandedRowLabels = bandedColumnLabels;
        bandedColumnLabels = b;
        b = mergedRowLabels;
        mergedRowLabels = mergedColumnLabels;
        mergedColumnLabels = b;
        int indent = rowLabelIndent;
        rowLabelIndent = columnLabelIndent;
        columnLabelIndent = indent;
    }
}
