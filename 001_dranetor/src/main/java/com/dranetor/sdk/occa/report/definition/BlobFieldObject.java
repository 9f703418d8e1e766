package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ReportObjectKind;

public class BlobFieldObject extends ReportObject implements IBlobFieldObject {
	private String m_DataSourceName;
	private int m_Height;
	private int m_OriginalHeight;
	private int m_OriginalWidth;
	private int m_Width;

	public BlobFieldObject() {
		super(ReportObjectKind.blobField);
	}


	public String getDataSourceName() {
		return m_DataSourceName;
	}

	public int getOriginalHeight() {
		return m_OriginalHeight;
	}

	public int getOriginalWidth() {
		return m_OriginalWidth;
	}

	public void setDataSourceName(String name) {
		m_DataSourceName = name;
	}

	public void setHeight(int index) {
		m_Height = index;
	}

	public void setWidth(int index) {
		m_Width = index;
	}
}
