package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.io.InputStream2;
import com.dranetor.reports.common.io.StreamAdapter;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.totaller.CrossTabCursor;
import com.dranetor.reports.totaller.GridRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The value grids of a cross-tab's totals tree: for each place (GridRequest) where the grid is,
 * in memory or at an offset of the grids stream. The grid map is written as the entry count,
 * then each entry's two numbers and offset; read back, its entries name no cross-tab.
 */
public class GridStore {
	private final Map locations = new LinkedHashMap();
	private final List records = new ArrayList();
	private CrossTabBase reportDefinition;
	private int gridMapLength;
	private int gridCount;

	/** Keeps a summary record written for the grids. */
	public void addRecord(InputStream2 record) {
		records.add(record);
	}

	public void reset() {
		locations.clear();
		records.clear();
		gridCount = 0;
	}

	public void setReportDefinition(CrossTabBase reportDefinition) {
		this.reportDefinition = reportDefinition;
	}

	public CrossTabBase getReportDefinition() {
		return reportDefinition;
	}

	/** Keeps the grid in memory for the request; a stream offset already known is kept. */
	public void putGrid(GridRequest request, CrossTabCursor grid, int rowCount, int columnCount) {
		GridLocation location = (GridLocation) locations.get(request);
		if (location == null) {
			locations.put(request, new GridLocation(grid, -1));
		} else {
			location.grid = grid;
		}
	}

	/** Records that the grid for the key was written at the offset (its index is its order). */
	public void addGridEntry(GridRequest key, CrossTabCursor grid, int index, int offset) {
		locations.put(key, new GridLocation(grid, offset));
	}

	public GridLocation findGrid(GridRequest request) {
		return (GridLocation) locations.get(request);
	}

	public void setGridMapLength(int gridMapLength) {
		this.gridMapLength = gridMapLength;
	}

	public int getGridMapLength() {
		return gridMapLength;
	}

	/** The number of grids finished. */
	public int getGridCount() {
		return gridCount;
	}

	public void finishGrid() {
		gridCount++;
	}

	public void writeGridMap(StreamAdapter writer) throws IOException {
		writer.writeInt(locations.size());
		for (Iterator i = locations.entrySet().iterator(); i.hasNext(); ) {
			Map.Entry entry = (Map.Entry) i.next();
			GridRequest key = (GridRequest) entry.getKey();
			writer.writeInt(key.getFirst());
			writer.writeInt(key.getSecond());
			writer.writeInt((int) ((GridLocation) entry.getValue()).offset);
		}
	}

	public void readGridMap(InputStream2 reader) throws IOException {
		int count = reader.readInt();
		for (int i = 0; i < count; i++) {
			GridMap.Key key = new GridMap.Key(reader.readInt(), reader.readInt(), reportDefinition);
			locations.put(key, new GridLocation(null, reader.readInt()));
		}
	}
}
