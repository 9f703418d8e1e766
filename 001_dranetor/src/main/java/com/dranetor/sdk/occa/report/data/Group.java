/*
 * A grouping of records on a condition field, with its position among the groups and its options.
 * A new group starts with plain GroupOptions. GroupNameField adds a date condition to its formula
 * form only when the options are IDateGroupOptions.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class Group extends ModelObject implements IGroup {
	private IField m_ConditionField;
	private int m_GroupIndex;
	private IGroupOptions m_Options = new GroupOptions();

	public IField getConditionField() {
		return m_ConditionField;
	}

	public int getGroupIndex() {
		return m_GroupIndex;
	}

	public IGroupOptions getOptions() {
		return m_Options;
	}

	public void setConditionField(IField conditionField) {
		m_ConditionField = conditionField;
	}

	public void setGroupIndex(int groupIndex) {
		m_GroupIndex = groupIndex;
	}

	public void setOptions(IGroupOptions options) {
		m_Options = options;
	}
}
