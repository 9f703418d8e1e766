package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;

/**
 * An alert of a report that its data triggered: its name and the message it gives.
 */
public class Alert extends ModelObject {
	private String m_Name;
	private String m_Message;

	public String getName() {
		return m_Name;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public String getMessage() {
		return m_Message;
	}

	public void setMessage(String message) {
		m_Message = message;
	}
}
