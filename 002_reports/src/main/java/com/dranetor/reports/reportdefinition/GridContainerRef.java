package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;

/**
 * The container of an object placed in a grid (a cross-tab): the object references the grid and sits
 * at its position within it.
 */
public class GridContainerRef extends ContainerRef
{
    GridContainerRef(CrossTabBase grid, BorderDefaults position)
    {
        super(grid, position);
    }

    public CrossTabBase getGrid()
    {
        return (CrossTabBase)getContainer();
    }

    public boolean isReferenced()
    {
        return true;
    }
}
