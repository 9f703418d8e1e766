/*
 * Holds the report state a request carries: logon infos, parameter fields and three selection
 * formulas. The two lists start out empty rather than null, so their getters return a list until a
 * setter stores something else, and a setter will store null if given it. The group and view-time
 * formulas have getters but no setters here.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.lib.ModelObject;

public class ReportStateInfo extends ModelObject implements IReportStateInfo {
	/**
	 * Starts as an empty list so that callers can add logon infos without a null check.
	 */
	private ConnectionInfos m_DatabaseLogOnInfos = new ConnectionInfos();
	private String m_GroupSelectionFormula;
	private Fields m_ParameterFields = new Fields();
	private String m_SelectionFormula;
	private String m_ViewTimeSelectionFormula;

	public ConnectionInfos getDatabaseLogOnInfos() {
		return m_DatabaseLogOnInfos;
	}

	public String getGroupSelectionFormula() {
		return m_GroupSelectionFormula;
	}

	public Fields getParameterFields() {
		return m_ParameterFields;
	}

	public String getSelectionFormula() {
		return m_SelectionFormula;
	}

	public String getViewTimeSelectionFormula() {
		return m_ViewTimeSelectionFormula;
	}

	public void setDatabaseLogOnInfos(ConnectionInfos databaseLogOnInfos) {
		m_DatabaseLogOnInfos = databaseLogOnInfos;
	}

	public void setParameterFields(Fields parameterFields) {
		m_ParameterFields = parameterFields;
	}

	public void setSelectionFormula(String selectionFormula) {
		m_SelectionFormula = selectionFormula;
	}
}
