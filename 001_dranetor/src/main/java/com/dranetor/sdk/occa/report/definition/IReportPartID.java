/*
 * Identifies a report part by a name and a data context string.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IReportPartID {
	String getDataContext();
	String getName();

	void setDataContext(String dataContext);

	void setName(String name);
}
