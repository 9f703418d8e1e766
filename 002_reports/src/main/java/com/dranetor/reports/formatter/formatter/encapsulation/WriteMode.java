package com.dranetor.reports.formatter.formatter.encapsulation;

/** How a run list is written: RUNS writes the laid-out runs (lines) of the text. */
public enum WriteMode {
	RUNS
}
