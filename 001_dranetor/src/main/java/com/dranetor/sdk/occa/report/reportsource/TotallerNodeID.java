/*
 * Identifies a totaller node by group name, group name path and group path. The name path has a
 * setter but no getter, and ITotallerNodeID exposes only the name and the path. All three start as
 * null.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.data.IGroupPath;
import com.dranetor.sdk.occa.report.lib.ModelObject;

public class TotallerNodeID extends ModelObject implements ITotallerNodeID {
	private String m_GroupName;
	private String m_GroupNamePath;
	private IGroupPath m_GroupPath;

	public String getGroupName() {
		return m_GroupName;
	}

	public IGroupPath getGroupPath() {
		return m_GroupPath;
	}

	public void setGroupName(String groupName) {
		m_GroupName = groupName;
	}

	public void setGroupNamePath(String groupNamePath) {
		m_GroupNamePath = groupNamePath;
	}

	public void setGroupPath(IGroupPath groupPath) {
		m_GroupPath = groupPath;
	}
}
