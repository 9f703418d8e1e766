package com.dranetor.reports.formattedcontentmodel;

/** The kind of a formatted object in the formatted content model. */
public enum FormattedObjectType {
	unknown, section, field, text
}
