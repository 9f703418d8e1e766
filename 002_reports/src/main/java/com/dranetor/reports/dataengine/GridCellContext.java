package com.dranetor.reports.dataengine;

/** Where a cross-tab grid cell is asked for. */
interface GridCellContext extends CrossTabSource
{
}
