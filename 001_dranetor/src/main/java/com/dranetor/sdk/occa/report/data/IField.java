package com.dranetor.sdk.occa.report.data;

import java.util.Locale;

/**
 * The contract all report fields share: kind, value type, length, name, and the display, short,
 * long and formula names, some of them per locale.
 */
public interface IField {
	String getDisplayName(FieldDisplayNameType fieldDisplayNameType, Locale locale);
	String getFormulaForm();
	FieldKind getKind();
	int getLength();
	String getName();
	String getShortName(Locale locale);

	void setName(String name);
	FieldValueType getType();

	String getLongName(Locale locale);
}
