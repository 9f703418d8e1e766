package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.dranetor.sdk.occa.report.data.FieldValueType;

public class FieldObject extends ReportObject implements IFieldObject {
	private String m_DataSource;
	private String m_DataSourceName;
	private IFieldFormat m_FieldFormat;
	private FieldValueType m_FieldValueType;
	private IFontColor m_FontColor;
	private int m_Height;
	private Object m_SectionCode;
	private int m_Width;

	public FieldObject() {
		super(ReportObjectKind.field);
	}


	public String getDataSource() {
		return m_DataSource;
	}

	public String getDataSourceName() {
		return m_DataSourceName;
	}

	/** The format; made on first use with the parts the field's value type uses. */
	public IFieldFormat getFieldFormat() {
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

	public void setDataSourceName(String name) {
		m_DataSourceName = name;
	}

	public void setFieldValueType(FieldValueType fieldValueType) {
		m_FieldValueType = fieldValueType;
	}

	public void setHeight(int index) {
		m_Height = index;
	}

	public void setSectionCode(Object object) {
		m_SectionCode = object;
	}

	public void setWidth(int index) {
		m_Width = index;
	}
}
