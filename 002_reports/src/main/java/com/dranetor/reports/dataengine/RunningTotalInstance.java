package com.dranetor.reports.dataengine;

import com.dranetor.reports.totaller.CrossTabCursor;

/** The instance of a cross-tab: its totals grid once computed (its layout). */
class RunningTotalInstance extends DataEngineSection
{
	private CrossTabCursor gridCursor;

	void setGridCursor(CrossTabCursor gridCursor)
	{
		this.gridCursor = gridCursor;
	}

	CrossTabCursor getGridCursor()
	{
		return gridCursor;
	}

	boolean hasLayout()
	{
		return gridCursor != null;
	}
}
