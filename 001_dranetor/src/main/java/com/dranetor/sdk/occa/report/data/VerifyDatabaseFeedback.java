/*
 * Gathers a report name, the names of missing tables and information on unmapped fields. The class
 * has setters only, so these values can be set through it but not read back.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;
import com.dranetor.sdk.occa.report.lib.Strings;

public class VerifyDatabaseFeedback extends ModelObject {
	private String m_ReportName;
	private Strings m_MissingTables = new Strings();
	private FieldMappingFeedbacks m_UnmappedFieldInfos = new FieldMappingFeedbacks();

	public void setReportName(String reportName) {
		m_ReportName = reportName;
	}

	public void setMissingTables(Strings missingTables) {
		m_MissingTables = missingTables;
	}

	public void setUnmappedFieldInfos(FieldMappingFeedbacks unmappedFieldInfos) {
		m_UnmappedFieldInfos = unmappedFieldInfos;
	}
}
