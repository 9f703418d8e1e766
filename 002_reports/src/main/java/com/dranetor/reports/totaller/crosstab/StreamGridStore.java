package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.io.StreamAdapter;

import java.io.IOException;

/** A grid store whose grids go to a stream: writeGrids writes the finished grids' count. */
public class StreamGridStore extends GridStore {
	/** @return the number of grids written */
	public int writeGrids(StreamAdapter writer) throws IOException {
		writer.writeInt(getGridCount());
		return getGridCount();
	}
}
