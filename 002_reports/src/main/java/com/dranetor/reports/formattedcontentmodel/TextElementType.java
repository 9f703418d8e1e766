package com.dranetor.reports.formattedcontentmodel;

/** The kind of an element of a formatted text line: a run of text, a tab or the line end. */
public enum TextElementType {
	text, tab, lineEnd
}
