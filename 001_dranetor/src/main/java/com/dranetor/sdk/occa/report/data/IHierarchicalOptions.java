package com.dranetor.sdk.occa.report.data;

/**
 * The group indent and the parent ID field of hierarchical grouping, each readable and settable.
 */
public interface IHierarchicalOptions {
	int getGroupIndent();
	IField getParentIDField();

	void setGroupIndent(int groupIndent);

	void setParentIDField(IField parentIDField);
}
