package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataPosition;

import java.util.Map;

/**
 * Where a container was split across (horizontal pages): the split position, the boundaries of the
 * children that were split, the container's height and the last data position in the part before
 * the split.
 */
public class SplitBoundary extends MapBoundary {
	private final int height;
	private DataPosition cursor;

	public SplitBoundary(int splitPosition, Boundary previous, Map childBoundaries, int height, DataPosition cursor) {
		super(splitPosition, previous, childBoundaries);
		this.height = height;
		this.cursor = cursor;
	}

	public void putChildBoundary(Object key, Boundary boundary) {
		getChildBoundaries().put(key, boundary);
	}

	public void removeChildBoundary(Object key) {
		getChildBoundaries().remove(key);
	}

	public void setCursor(DataPosition cursor) {
		this.cursor = cursor;
	}

	public DataPosition getCursor() {
		return cursor;
	}

	public int getHeight() {
		return height;
	}
}
