package com.dranetor.reports.recordcontentmodel;

/** Whether the text of a string field wraps at the field's width. */
public enum IRCMWordWrapType {
	off, on
}
