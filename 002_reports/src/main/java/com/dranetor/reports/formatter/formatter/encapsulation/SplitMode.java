package com.dranetor.reports.formatter.formatter.encapsulation;

/** How the part of a split object is written: CONTINUE writes the part that continues from an earlier page. */
public enum SplitMode {
	CONTINUE
}
