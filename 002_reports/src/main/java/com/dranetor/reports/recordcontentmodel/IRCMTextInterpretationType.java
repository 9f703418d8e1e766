package com.dranetor.reports.recordcontentmodel;

/** How the text of a string field is read: as plain text, as RTF or as HTML. */
public enum IRCMTextInterpretationType {
	uninterpreted, rtf, html
}
