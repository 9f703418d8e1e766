/*
 * A field that adds a table alias to IField, plus setters for description, heading text, length
 * and value type.
 */
package com.dranetor.sdk.occa.report.data;

public interface IDBField extends IField {
	String getTableAlias();

	void setTableAlias(String tableAlias);

	void setDescription(String description);

	void setHeadingText(String headingText);

	void setLength(int length);

	void setType(FieldValueType type);
}
