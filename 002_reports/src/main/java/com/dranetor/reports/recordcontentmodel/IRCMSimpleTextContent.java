/*
 * A report object that also gives its text: the raw text, the value and its type, font, horizontal
 * alignment, the field definition behind it, a null-value flag, and the pieces of its rendered
 * string.
 */
package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;

/** A report object of a record that shows text. */
public interface IRCMSimpleTextContent extends IRCMReportObject {
	String getText();
	IRCMFontInfo fontInfo();
	FieldValue getValue();
	ValueType getValueObject();
	AlignmentType getHorizontalAlignment();
	IRCMSimpleTextContent getSimpleContent() throws CrystalException;
	IRCMFormattedTextContent getFormattedContent() throws CrystalException;
	IRCMFieldDefinition getFieldDefinition();
	boolean isNullValue();
	/**
	 * The fixed, prefix and suffix pieces each take a boolean flag, while getValueString takes
	 * none.
	 */
	String getFixedLeft(boolean charge);
	String getFixedRight(boolean charge);
	String getPrefix(boolean charge);
	String getValueString();
	String getSuffix(boolean charge);
}
