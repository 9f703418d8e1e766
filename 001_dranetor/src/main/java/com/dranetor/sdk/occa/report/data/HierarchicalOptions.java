/*
 * Holds the two settings of hierarchical grouping, the group indent and the field that gives each
 * record's parent ID. Both are stored as given, so a negative indent or a null field is kept
 * unchanged.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class HierarchicalOptions extends ModelObject implements IHierarchicalOptions {
	private int m_GroupIndent;
	private IField m_ParentIDField;

	public int getGroupIndent() {
		return m_GroupIndent;
	}

	public IField getParentIDField() {
		return m_ParentIDField;
	}

	public void setGroupIndent(int groupIndent) {
		m_GroupIndent = groupIndent;
	}

	public void setParentIDField(IField parentIDField) {
		m_ParentIDField = parentIDField;
	}
}
