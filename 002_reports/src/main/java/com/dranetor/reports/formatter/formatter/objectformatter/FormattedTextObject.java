package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.value.FieldValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FontColourProperties;

/**
 * A formatted field shown as text (OtherFieldFormatter): its field and value, the value's text
 * with the fixed and floating texts around it, its font and alignment, and its laid-out text.
 */
public interface FormattedTextObject extends FormattedPage {
	FieldObject getField();

	FieldProperties getFieldProperties();

	FontColourProperties getFontProperties();

	AlignmentType getHorizontalAlign();

	ValueType getValueType();

	FieldValue getDefaultValue();

	/** The text of the field's formula. */
	String getFormulaText();

	/** The formatted value text. */
	String getForText();

	/** The fixed left text (padded when asked). */
	String getPaddedCaseText(boolean useFormulaPadding);

	/** The fixed left prefix sign text. */
	String getPaddedVoidText(boolean useFormulaPadding);

	/** The floating right suffix sign text. */
	String getPaddedDText(boolean useFormulaPadding);

	/** The fixed right suffix sign text. */
	String getPaddedBText(boolean useFormulaPadding);

	/** Lays the text out in the object's box. */
	RunList buildTextBox();
}
