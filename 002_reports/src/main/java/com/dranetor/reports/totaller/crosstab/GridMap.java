package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.totaller.GridRequest;



public class GridMap extends StreamGridStore {
    /** A grid's place: group level and record index (or row and column count) and the cross-tab. */
    public static class Key extends GridRequest {
        public Key(int first, int second, CrossTabBase crossTab) {
            super(first, second, crossTab);
        }
    }
	/** entrySize: the bytes of one grid map entry in the stream read from. */
	public GridMap(int entrySize)
	{
		this.entrySize = entrySize;
	}

	public int getEntrySize()
	{
		return entrySize;
	}

	private int entrySize;
	public GridMap()
	{
	}
}
