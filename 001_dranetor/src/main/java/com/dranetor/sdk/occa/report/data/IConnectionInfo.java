/*
 * Connection settings: a property bag of attributes, a user name and a password. The kind can be
 * set here but not read.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.sdk.occa.report.lib.PropertyBag;

public interface IConnectionInfo {
	PropertyBag getAttributes();
	String getPassword();
	String getUserName();
	void setAttributes(PropertyBag attributes);
	void setKind(ConnectionInfoKind kind);
	void setPassword(String password);
	void setUserName(String userName);
}
