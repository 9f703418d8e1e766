/*
 * One condition of a grid: a group together with the sort applied to it. Each is set separately
 * and is null until set.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class GridCondition extends ModelObject implements IGridCondition {
	private IGroup m_Group;
	private ISort m_Sort;

	public IGroup getGroup() {
		return m_Group;
	}

	public ISort getSort() {
		return m_Sort;
	}

	public void setGroup(IGroup group) {
		m_Group = group;
	}

	public void setSort(ISort sort) {
		m_Sort = sort;
	}
}
