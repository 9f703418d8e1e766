/*
 * Identifies a report part by name plus data context; both strings are plain fields, null until
 * set.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ReportPartID extends ModelObject implements IReportPartID {
	private String m_DataContext;
	private String m_Name;

	public String getDataContext() {
		return m_DataContext;
	}

	public String getName() {
		return m_Name;
	}

	public void setDataContext(String dataContext) {
		m_DataContext = dataContext;
	}

	public void setName(String name) {
		m_Name = name;
	}
}
