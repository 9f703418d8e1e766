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

	public void setGroupName(String name) {
		m_GroupName = name;
	}

	public void setGroupNamePath(String name) {
		m_GroupNamePath = name;
	}

	public void setGroupPath(IGroupPath groupPath) {
		m_GroupPath = groupPath;
	}
}
