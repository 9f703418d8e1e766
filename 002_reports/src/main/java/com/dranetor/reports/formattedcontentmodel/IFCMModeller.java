package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.TwipSize;

/**
 * Builds the formatted content model of a formatted page for an exporter: the texts the page
 * shows, each where it lies on the page, in the order the objects are placed in their sections.
 */
public interface IFCMModeller {
	/** The size of the page (twips). */
	TwipSize getPageSize();

	/** The number of shown report objects with text on the page. */
	int getTextCount();

	String getText(int index);

	/** Where the object lies on the page (twips from the page's top left corner). */
	SizeChangeEvent getTextBounds(int index);

	/** field for the value of a field object, text for the text of any other object. */
	FormattedObjectType getTextType(int index);
}
