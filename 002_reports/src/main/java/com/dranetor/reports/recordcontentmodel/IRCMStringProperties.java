/*
 * Read-only settings for laying out string text: word wrap, indents, line and character spacing, a
 * maximum line count, how the text is interpreted, and reading order.
 */
package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.enums.LineSpacingType;
import com.dranetor.reports.common.enums.ReadingOrderType;

/** How a string field's value is shown. */
public interface IRCMStringProperties {
	IRCMWordWrapType wordWrap();
	int firstLineIndent();
	int leftIndent();
	int rightIndent();
	int lineSpacing();
	LineSpacingType lineSpacingType();
	int characterSpacing();
	int maxNLines();
	IRCMTextInterpretationType textInterpretation();
	ReadingOrderType readingOrder();
}
