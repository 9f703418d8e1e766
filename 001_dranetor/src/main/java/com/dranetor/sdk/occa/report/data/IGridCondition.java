package com.dranetor.sdk.occa.report.data;

/**
 * Pairs a group with a sort; both are readable and settable.
 */
public interface IGridCondition {
	IGroup getGroup();
	ISort getSort();
	void setGroup(IGroup group);
	void setSort(ISort sort);
}
