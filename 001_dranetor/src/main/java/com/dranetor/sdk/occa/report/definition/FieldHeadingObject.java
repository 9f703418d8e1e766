/*
 * A text object of kind fieldHeading that also stores a field object name; the name is held as
 * given and is null until set.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

public class FieldHeadingObject extends TextObject implements IFieldHeadingObject {
	private String m_FieldObjectName;

	public FieldHeadingObject() {
		super(ReportObjectKind.fieldHeading);
	}

	public String getFieldObjectName() {
		return m_FieldObjectName;
	}

	public void setFieldObjectName(String fieldObjectName) {
		m_FieldObjectName = fieldObjectName;
	}
}
