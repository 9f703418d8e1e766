/*
 * Holds three names for one subreport link: a main report field, a subreport field and a linked
 * parameter. Each is a plain string field that starts null, and none is checked against the
 * others.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class SubreportLink extends ModelObject implements ISubreportLink {
	private String m_LinkedParameterName;
	private String m_MainReportFieldName;
	private String m_SubreportFieldName;

	public String getLinkedParameterName() {
		return m_LinkedParameterName;
	}

	public String getMainReportFieldName() {
		return m_MainReportFieldName;
	}

	public String getSubreportFieldName() {
		return m_SubreportFieldName;
	}

	public void setSubreportFieldName(String subreportFieldName) {
		m_SubreportFieldName = subreportFieldName;
	}

	public void setMainReportFieldName(String mainReportFieldName) {
		m_MainReportFieldName = mainReportFieldName;
	}

	public void setLinkedParameterName(String linkedParameterName) {
		m_LinkedParameterName = linkedParameterName;
	}
}
