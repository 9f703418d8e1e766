/*
 * A read-only view of a report's state: logon infos, parameter fields, and the record, group and
 * view-time selection formulas.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.data.ConnectionInfos;
import com.dranetor.sdk.occa.report.data.Fields;

public interface IReportStateInfo {
	ConnectionInfos getDatabaseLogOnInfos();
	String getGroupSelectionFormula();
	Fields getParameterFields();
	String getSelectionFormula();
	String getViewTimeSelectionFormula();
}
