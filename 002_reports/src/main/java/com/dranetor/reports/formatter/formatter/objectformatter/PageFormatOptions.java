package com.dranetor.reports.formatter.formatter.objectformatter;

/**
 * What formatting one object tells its section formatter: where the object was cut (boundary, null
 * when it fits whole), whether it closes the section, whether the section must roll back to the
 * object's top, whether the object exceeds the section's bounds or must be fitted again. underlay is
 * set by the section formatter for sections that lie under the following ones.
 */
public class PageFormatOptions {
	public Boundary boundary;
	public boolean closed;
	public boolean rollBack;
	public boolean underlay;
	public boolean exceeded;
	public boolean refit;

	public boolean exceedsBounds() {
		return exceeded;
	}

	public boolean mustRefit() {
		return refit;
	}

	/** Clears every result, so the options can serve the next object. */
	public void reset() {
		boundary = null;
		closed = false;
		rollBack = false;
		underlay = false;
		exceeded = false;
		refit = false;
	}
}
