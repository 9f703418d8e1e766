/*
 * Owns the lists and filters that controllers such as SummaryFieldController edit in place. The
 * getters return the live objects, so adding to getSummaryFields() changes this definition
 * directly. A setter replaces a whole list, and a reference taken earlier through a getter keeps
 * pointing at the old list. Summary fields and custom functions have no setter, so they stay the
 * objects created here.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * The data a report shows: its fields of each kind, groups, sorts and filters. A new definition
 * has empty lists and empty record and group filters.
 */
public class DataDefinition extends ModelObject implements IDataDefinition {
	private Fields m_ResultFields = new Fields();
	private Fields m_FormulaFields = new Fields();
	private Fields m_ParameterFields = new Fields();
	private Fields m_SummaryFields = new Fields();
	private Fields m_RunningTotalFields = new Fields();
	private Groups m_Groups = new Groups();
	private Sorts m_RecordSorts = new Sorts();
	private Sorts m_GroupSorts = new Sorts();
	/**
	 * The two filters start as record and group filters, but setRecordFilter and setGroupFilter
	 * accept any IFilter and do not check its filter type.
	 */
	private IFilter m_RecordFilter = new Filter(FilterType.record);
	private IFilter m_GroupFilter = new Filter(FilterType.group);
	private CustomFunctions m_CustomFunctions = new CustomFunctions();

	public Fields getResultFields() {
		return m_ResultFields;
	}

	public Fields getFormulaFields() {
		return m_FormulaFields;
	}

	public Fields getParameterFields() {
		return m_ParameterFields;
	}

	public Fields getSummaryFields() {
		return m_SummaryFields;
	}

	public Fields getRunningTotalFields() {
		return m_RunningTotalFields;
	}

	public Groups getGroups() {
		return m_Groups;
	}

	public Sorts getRecordSorts() {
		return m_RecordSorts;
	}

	public Sorts getGroupSorts() {
		return m_GroupSorts;
	}

	public IFilter getRecordFilter() {
		return m_RecordFilter;
	}

	public IFilter getGroupFilter() {
		return m_GroupFilter;
	}

	public CustomFunctions getCustomFunctions() {
		return m_CustomFunctions;
	}

	public void setGroupFilter(IFilter groupFilter) {
		m_GroupFilter = groupFilter;
	}

	public void setRecordFilter(IFilter recordFilter) {
		m_RecordFilter = recordFilter;
	}

	public void setRecordSorts(Sorts recordSorts) {
		m_RecordSorts = recordSorts;
	}

	public void setGroupSorts(Sorts groupSorts) {
		m_GroupSorts = groupSorts;
	}

	public void setRunningTotalFields(Fields runningTotalFields) {
		m_RunningTotalFields = runningTotalFields;
	}

	public void setGroups(Groups groups) {
		m_Groups = groups;
	}

	public void setFormulaFields(Fields formulaFields) {
		m_FormulaFields = formulaFields;
	}

	public void setParameterFields(Fields parameterFields) {
		m_ParameterFields = parameterFields;
	}

	public void setResultFields(Fields resultFields) {
		m_ResultFields = resultFields;
	}
}
