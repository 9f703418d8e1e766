/*
 * Options that every group has: condition formulas, which start as an empty list, and hierarchical
 * options, which are null until set. DateGroupOptions extends this class with a date interval.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class GroupOptions extends ModelObject implements IGroupOptions {
	private GroupOptionsConditionFormulas m_ConditionFormulas = new GroupOptionsConditionFormulas();
	private IHierarchicalOptions m_HierarchicalOptions;
	/**
	 * isSortedHierarchically reads this field, but no method of this class sets it, so a new
	 * instance reports false.
	 */
	private boolean m_SortedHierarchically;

	public GroupOptionsConditionFormulas getConditionFormulas() {
		return m_ConditionFormulas;
	}

	public IHierarchicalOptions getHierarchicalOptions() {
		return m_HierarchicalOptions;
	}

	public boolean isSortedHierarchically() {
		return m_SortedHierarchically;
	}

	public void setConditionFormulas(GroupOptionsConditionFormulas conditionFormulas) {
		m_ConditionFormulas = conditionFormulas;
	}

	public void setHierarchicalOptions(IHierarchicalOptions hierarchicalOptions) {
		m_HierarchicalOptions = hierarchicalOptions;
	}
}
