package com.dranetor.reports.formatter.formatter.objectformatter;

/** A formatted object laid out in lines (text); the next object in a column starts below its last line. */
public interface MultiLineObject {
	int getLastLineHeight();
}
