/*
 * Holds the kind, user name, password and extra attributes used to connect to a data source.
 * Values are stored exactly as passed, with no validation.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.ModelObject;
import com.dranetor.sdk.occa.report.lib.PropertyBag;

public class ConnectionInfo extends ModelObject implements IConnectionInfo {
	private PropertyBag m_Attributes;
	private ConnectionInfoKind m_Kind;
	/**
	 * Kept as plain text in memory and returned unchanged by getPassword.
	 */
	private String m_Password;
	private String m_UserName;

	public PropertyBag getAttributes() {
		return m_Attributes;
	}

	public String getPassword() {
		return m_Password;
	}

	public String getUserName() {
		return m_UserName;
	}

	public void setAttributes(PropertyBag attributes) {
		m_Attributes = attributes;
	}

	public void setKind(ConnectionInfoKind kind) {
		m_Kind = kind;
	}

	public void setPassword(String password) {
		m_Password = password;
	}

	public void setUserName(String userName) {
		m_UserName = userName;
	}
}
