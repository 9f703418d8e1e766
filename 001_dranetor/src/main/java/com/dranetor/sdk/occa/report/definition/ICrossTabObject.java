/*
 * A crosstab report object: its definition, format, name and size, of which only the definition
 * has a setter here.
 */
package com.dranetor.sdk.occa.report.definition;

public interface ICrossTabObject extends IReportObject {
	ICrossTabDefinition getCrossTabDefinition();
	ICrossTabFormat getCrossTabFormat();
	int getHeight();
	String getName();
	int getWidth();

	void setCrossTabDefinition(ICrossTabDefinition crossTabDefinition);
}
