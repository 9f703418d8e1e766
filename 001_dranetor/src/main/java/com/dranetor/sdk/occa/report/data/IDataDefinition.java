/*
 * A cloneable set of what shapes a report's data: formula, parameter, result, running total and
 * summary fields; groups; record and group sorts; record and group filters; and custom functions.
 * Every part has a setter except summary fields and custom functions, which can only be read.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.IClone;

public interface IDataDefinition extends IClone {
	CustomFunctions getCustomFunctions();
	Fields getFormulaFields();
	IFilter getGroupFilter();
	Sorts getGroupSorts();
	Groups getGroups();
	Fields getParameterFields();
	IFilter getRecordFilter();
	Sorts getRecordSorts();
	Fields getResultFields();
	Fields getRunningTotalFields();
	Fields getSummaryFields();

	void setParameterFields(Fields parameterFields);

	void setFormulaFields(Fields formulaFields);

	void setGroups(Groups groups);

	void setRunningTotalFields(Fields runningTotalFields);

	void setGroupSorts(Sorts groupSorts);

	void setRecordSorts(Sorts recordSorts);

	void setRecordFilter(IFilter recordFilter);

	void setGroupFilter(IFilter groupFilter);

	void setResultFields(Fields resultFields);
}
