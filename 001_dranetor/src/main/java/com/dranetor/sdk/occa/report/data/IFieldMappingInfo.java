package com.dranetor.sdk.occa.report.data;

/**
 * A read-only mapping from a source field name to a target field name, with a report name.
 */
public interface IFieldMappingInfo {
	String getSourceField();
	String getTargetField();

	String getReportName();
}
