package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;

/**
 * The container of an object that heads a group section of a grid: the object is in the grid's group.
 */
public class GridSectionHeadingContainerRef extends ContainerRef
{
    GridSectionHeadingContainerRef(CrossTabBase grid, BorderDefaults position)
    {
        super(grid, position);
    }

    public CrossTabBase getGrid()
    {
        return (CrossTabBase)getContainer();
    }

    public boolean isInGroup()
    {
        return true;
    }
}
