package com.dranetor.reports.formatter.formatter.objectformatter;

import java.util.HashMap;
import java.util.Map;

/**
 * Where a section was cut: the section height that fits, and the boundaries of the report objects
 * that continue past the cut (by report object).
 */
public class CutState extends Boundary {
	private final Map states;
	private final int height;

	public CutState(int height, Boundary topState, Map states) {
		super(height, topState);
		this.height = height;
		this.states = states == null ? new HashMap() : new HashMap(states);
	}

	/** The height of the section part above the cut. */
	public int getHeight() {
		return height;
	}

	public Map getStates() {
		return states;
	}

	/** The boundary of the report object at this cut, null when it ends above the cut. */
	public Boundary getBoundary(Object reportObject) {
		return (Boundary) states.get(reportObject);
	}

	public void putBoundary(Object reportObject, Boundary boundary) {
		states.put(reportObject, boundary);
	}
}
