package com.dranetor.client.helper;

import java.util.Locale;

/**
 * What a session knows of its user: the locale its messages and values are given in.
 */
public interface ISecurityContext {
	Locale getLocale();

	void setLocale(Locale locale);

	/** The token of the user's session on the report server. */
	String getToken();
}
