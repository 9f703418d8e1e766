package com.dranetor.sdk.occa.report.definition;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class GroupAreaFormat extends ModelObject implements IAreaFormat {
	private boolean m_EnableSuppress;

	public void setEnableSuppress(boolean flag) {
		m_EnableSuppress = flag;
	}
}
