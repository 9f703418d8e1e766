package com.dranetor.reports.formatter.formatter.objectformatter;

import java.util.HashMap;
import java.util.Map;

/** A boundary of a container: besides its own cut it keeps the boundaries of the children it cut, by child key. */
public class MapBoundary extends Boundary {
	private final Map childBoundaries;

	public MapBoundary(int offset, Boundary previous, Map childBoundaries) {
		super(offset, previous);
		this.childBoundaries = childBoundaries == null ? new HashMap() : childBoundaries;
	}

	public Map getChildBoundaries() {
		return childBoundaries;
	}
}
