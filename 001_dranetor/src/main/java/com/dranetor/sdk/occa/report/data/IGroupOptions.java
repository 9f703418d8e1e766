package com.dranetor.sdk.occa.report.data;

/**
 * Options shared by group option kinds: whether sorting is hierarchical, the condition formulas,
 * and the hierarchical options. The last two are settable.
 */
public interface IGroupOptions {
	boolean isSortedHierarchically();

	GroupOptionsConditionFormulas getConditionFormulas();

	IHierarchicalOptions getHierarchicalOptions();

	void setConditionFormulas(GroupOptionsConditionFormulas conditionFormulas);

	void setHierarchicalOptions(IHierarchicalOptions hierarchicalOptions);
}
