package com.dranetor.sdk.occa.report.definition;

/**
 * Links a main report field to a subreport field through a named linked parameter; all three are
 * strings.
 */
public interface ISubreportLink {
	String getLinkedParameterName();
	String getMainReportFieldName();
	String getSubreportFieldName();
	void setSubreportFieldName(String subreportFieldName);
	void setMainReportFieldName(String mainReportFieldName);
	void setLinkedParameterName(String linkedParameterName);
}
