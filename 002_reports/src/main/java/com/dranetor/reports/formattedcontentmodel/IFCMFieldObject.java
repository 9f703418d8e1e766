/*
 * Adds to the report object view what a field shows: its raw value, value type and field type, the
 * displayed string with its fixed, prefix and suffix parts, its text line and line count,
 * alignment, font colour and format.
 */
package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.enums.FieldType;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;
import java.awt.Graphics2D;

/** A formatted field object: value, text line and format. */
public interface IFCMFieldObject extends IFCMReportObject {
	/**
	 * getObjectType, isClipped and getClippingType repeat the signatures inherited from
	 * IFCMReportObject.
	 */
	FormattedObjectType getObjectType();
	String getStringValue();
	IFCMTextLine getTextLine();
	boolean isClipped();
	ClippingType getClippingType(Graphics2D g);
	boolean testValueDisplay();
	AlignmentType getHorizontalAlignment();
	AlignmentType getVerticalAlignment();
	String getFieldName();
	int getLineCount();
	boolean isNumeric();
	IFCMFontInfo getFontColour();
	FieldType getFieldType();
	FieldValue getRawValue();
	/**
	 * The returned format offers one getter per typed format (numeric, currency, boolean, date,
	 * time, date-time, string).
	 */
	IFCMFieldFormat getFieldFormat();
	String getFixedLeftString();
	String getFixedRightString();
	String getPrefixString();
	String getSuffixString();
	String getValueString();
	ValueType getValueType();
	boolean isSuppressed();
}
