package com.dranetor.reports.formattedcontentmodel;

/** The indents of a string field as the formatted content model shows them. */
public interface IFCMStringFormat {
	int getFirstLineIndent();
	int getLeftIndent();
	int getRightIndent();
}
