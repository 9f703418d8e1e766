/*
 * Holds a grid container's layout and format settings as plain fields, each read and written
 * through its own getter and setter, with no checks between them. Subclasses supply isWrapping and
 * isKeepTogether. The spacing and grid-line queries all ask the current AxisKind which directions
 * are switched on. The copy constructor gives a second settings object whose list changes stay
 * apart from the original. Every object starts from the same defaults: all flags off, the numbers
 * 0, no background colour, and empty item and position lists.
 */
package com.dranetor.reports.reportdefinition;

/**
 * The layout and format settings of a grid container (DataObjectContainer, CrossTabBase): colours,
 * growing/shrinking, paging, spacing, its child lists and its axis spacing (AxisKind). The kind of
 * grid (CrossTabSettings for a cross-tab) says whether it wraps and keeps together.
 */
public abstract class GraphStyle
{
    /**
     * Starts as a fresh AxisKind, so the direction queries below work before any setAxisKind call;
     * if setAxisKind is given null, those queries throw NullPointerException.
     */
    private AxisKind axisKind = new AxisKind();
    private boolean anchored;
    private boolean autoSize;
    private java.awt.Color backgroundColor;
    /**
     * Starts null, as otherList does, while itemList starts as an empty list; callers must check
     * these two for null.
     */
    private java.util.List childList;
    private boolean columnAutoSize;
    private int defaultRowHeight;
    private boolean expanding;
    /**
     * Starts empty, but setItemList stores whatever it is given, null included.
     */
    private java.util.List itemList = new java.util.ArrayList();
    private boolean newPageAfter;
    private boolean newPageBefore;
    private java.util.List otherList;
    private boolean shrinkable;
    private int spacingBefore;
    private int spacingBetween;
    private boolean spacingEnabled;
    private boolean suppressWhenEmpty;
    private boolean transparent;
    /** the layout positions of the first, second and further rows/columns (PositionEntry). */
    private java.util.List positions = new java.util.ArrayList();
    /** whether the grid's legend is shown, and the name of the grid's style kind ("" for none); kept settings. */
    private boolean legendVisible;
    /**
     * Never null: it starts as "", setKindName turns null into "", and the copy constructor takes
     * it from another instance that keeps the same rule.
     */
    private String kindName = "";

    /**
     * Leaves every setting at its field default: false, 0, a null colour, and the initial lists.
     */
    public GraphStyle()
    {
    }

    /** A copy of the settings; the lists are copied, the axis spacing (which has no copy) is shared. */
    protected GraphStyle(GraphStyle other)
    {
        // Only the reference is copied: calling setAxisKind on either object later replaces the
        // axis kind of that object alone.
        axisKind = other.axisKind;
        anchored = other.anchored;
        autoSize = other.autoSize;
        backgroundColor = other.backgroundColor;
        // A null list stays null; otherwise the copy gets a new ArrayList with the same elements,
        // so adding or removing in one list leaves the other list as it was, while the elements
        // themselves stay shared.
        childList = other.childList == null ? null : new java.util.ArrayList(other.childList);
        columnAutoSize = other.columnAutoSize;
        defaultRowHeight = other.defaultRowHeight;
        expanding = other.expanding;
        itemList = other.itemList == null ? null : new java.util.ArrayList(other.itemList);
        newPageAfter = other.newPageAfter;
        newPageBefore = other.newPageBefore;
        otherList = other.otherList == null ? null : new java.util.ArrayList(other.otherList);
        shrinkable = other.shrinkable;
        spacingBefore = other.spacingBefore;
        spacingBetween = other.spacingBetween;
        spacingEnabled = other.spacingEnabled;
        suppressWhenEmpty = other.suppressWhenEmpty;
        transparent = other.transparent;
        // No null check is needed: positions has no setter and starts as a list, so it is never
        // null.
        positions = new java.util.ArrayList(other.positions);
        legendVisible = other.legendVisible;
        kindName = other.kindName;
    }

    /**
     * Returns the held list itself, so callers change the positions through it directly.
     */
    public java.util.List getPositions()
    {
        return positions;
    }

    public boolean isAnchored()
    {
        return anchored;
    }

    public void setAnchored(boolean anchored)
    {
        this.anchored = anchored;
    }

    public boolean isAutoSize()
    {
        return autoSize;
    }

    public void setAutoSize(boolean autoSize)
    {
        this.autoSize = autoSize;
    }

    public java.awt.Color getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(java.awt.Color backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    /**
     * Returns the held list, not a copy; the same holds for getItemList and getOtherList.
     */
    public java.util.List getChildList()
    {
        return childList;
    }

    /**
     * Keeps the caller's list as given, so later changes the caller makes to it show here too.
     */
    public void setChildList(java.util.List childList)
    {
        this.childList = childList;
    }

    public boolean isColumnAutoSize()
    {
        return columnAutoSize;
    }

    public void setColumnAutoSize(boolean columnAutoSize)
    {
        this.columnAutoSize = columnAutoSize;
    }

    public int getDefaultRowHeight()
    {
        return defaultRowHeight;
    }

    public void setDefaultRowHeight(int defaultRowHeight)
    {
        this.defaultRowHeight = defaultRowHeight;
    }

    public boolean isExpanding()
    {
        return expanding;
    }

    public void setExpanding(boolean expanding)
    {
        this.expanding = expanding;
    }

    public java.util.List getItemList()
    {
        return itemList;
    }

    public void setItemList(java.util.List itemList)
    {
        this.itemList = itemList;
    }

    public boolean isNewPageAfter()
    {
        return newPageAfter;
    }

    public void setNewPageAfter(boolean newPageAfter)
    {
        this.newPageAfter = newPageAfter;
    }

    public boolean isNewPageBefore()
    {
        return newPageBefore;
    }

    public void setNewPageBefore(boolean newPageBefore)
    {
        this.newPageBefore = newPageBefore;
    }

    public java.util.List getOtherList()
    {
        return otherList;
    }

    public void setOtherList(java.util.List otherList)
    {
        this.otherList = otherList;
    }

    public boolean isShrinkable()
    {
        return shrinkable;
    }

    public void setShrinkable(boolean shrinkable)
    {
        this.shrinkable = shrinkable;
    }

    public int getSpacingBefore()
    {
        return spacingBefore;
    }

    public void setSpacingBefore(int spacingBefore)
    {
        this.spacingBefore = spacingBefore;
    }

    public int getSpacingBetween()
    {
        return spacingBetween;
    }

    public void setSpacingBetween(int spacingBetween)
    {
        this.spacingBetween = spacingBetween;
    }

    public boolean isSpacingEnabled()
    {
        return spacingEnabled;
    }

    public void setSpacingEnabled(boolean spacingEnabled)
    {
        this.spacingEnabled = spacingEnabled;
    }

    public boolean isSuppressWhenEmpty()
    {
        return suppressWhenEmpty;
    }

    public void setSuppressWhenEmpty(boolean suppressWhenEmpty)
    {
        this.suppressWhenEmpty = suppressWhenEmpty;
    }

    public boolean isTransparent()
    {
        return transparent;
    }

    public void setTransparent(boolean transparent)
    {
        this.transparent = transparent;
    }

    public AxisKind getAxisKind()
    {
        return axisKind;
    }

    public void setAxisKind(AxisKind axisKind)
    {
        this.axisKind = axisKind;
    }

    /**
     * Decided by the subclass from its kind of grid, as is isKeepTogether.
     */
    public abstract boolean isWrapping();

    public abstract boolean isKeepTogether();

    /** Whether the spacing of a place of the grid is set (on). */
    public boolean isSpacingSet(AxisKind.AxisDirection direction)
    {
        // Goes through getAxisKind, while isEnabled reads the field directly; the two give the
        // same answer unless a subclass overrides getAxisKind.
        return getAxisKind().isEnabled(direction);
    }

    public boolean isVertical()
    {
        return getAxisKind().isEnabled(AxisKind.AxisDirection.VERTICAL);
    }

    public boolean isHorizontal()
    {
        return getAxisKind().isEnabled(AxisKind.AxisDirection.horizontal);
    }

    /** whether the grid line or gap at that place is switched on. */
    public boolean isEnabled(AxisKind.AxisDirection direction)
    {
        return axisKind.isEnabled(direction);
    }

    public boolean isLegendVisible()
    {
        return legendVisible;
    }

    public void setLegendVisible(boolean visible)
    {
        legendVisible = visible;
    }

    /** the grid lines are shown while an inner line (horizontal or vertical) is switched on. */
    public boolean isGridVisible()
    {
        // Example: INNER_HORIZONTAL on and INNER_VERTICAL off gives true; with both inner
        // directions off it gives false, whatever the other directions are.
        return isEnabled(AxisKind.AxisDirection.INNER_HORIZONTAL) || isEnabled(AxisKind.AxisDirection.INNER_VERTICAL);
    }

    public String getKindName()
    {
        return kindName;
    }

    public void setKindName(String name)
    {
        // A null name is kept as "", so an empty name and a null name both mean that no style kind
        // is set.
        kindName = name == null ? "" : name;
    }
}
