package com.dranetor.reports.formatter.formatter;

/** How far the report parts of a page have been formatted. */
public interface PartProgress {
	/** True when every part has been formatted. */
	boolean isFinished();
}
