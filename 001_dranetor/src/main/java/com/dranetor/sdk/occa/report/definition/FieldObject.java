/*
 * A report object of kind field that keeps a data source name, value type, font color and format;
 * getFieldFormat derives the format from the value type.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

public class FieldObject extends ReportObject implements IFieldObject {
	private String m_DataSourceName;
	private IFieldFormat m_FieldFormat;
	private FieldValueType m_FieldValueType;
	/**
	 * Each field gets its own FontColor, so changing one field's color leaves the others alone.
	 */
	private IFontColor m_FontColor = new FontColor();
	private int m_SectionCode;

	public FieldObject() {
		super(ReportObjectKind.field);
	}

	public String getDataSourceName() {
		return m_DataSourceName;
	}

	/** The format; made on first use with the parts the field's value type uses. */
	public IFieldFormat getFieldFormat() {
		// The value type is read only here, so calling setFieldValueType after the first read
		// keeps the old parts, and a null type gives a format with no parts. Setting the format to
		// null makes the next read build it again.
		if (m_FieldFormat == null) {
			m_FieldFormat = new FieldFormat(m_FieldValueType);
		}
		return m_FieldFormat;
	}

	public FieldValueType getFieldValueType() {
		return m_FieldValueType;
	}

	public IFontColor getFontColor() {
		return m_FontColor;
	}

	public void setFontColor(IFontColor fontColor) {
		m_FontColor = fontColor;
	}

	public void setDataSourceName(String dataSourceName) {
		m_DataSourceName = dataSourceName;
	}

	public void setFieldValueType(FieldValueType fieldValueType) {
		m_FieldValueType = fieldValueType;
	}

	public void setSectionCode(int sectionCode) {
		m_SectionCode = sectionCode;
	}

	public void setFieldFormat(IFieldFormat fieldFormat) {
		m_FieldFormat = fieldFormat;
	}
}
