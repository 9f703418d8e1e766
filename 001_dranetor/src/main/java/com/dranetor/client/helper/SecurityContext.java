/*
 * Keeps a session's locale and server token in m_ fields, which CloneUtil copies and compares and
 * XMLSerializationHelper writes by reflection.
 */
package com.dranetor.client.helper;

import com.dranetor.sdk.occa.report.lib.ModelObject;

import java.util.Locale;

/**
 * The security context of a session.
 */
public class SecurityContext extends ModelObject implements ISecurityContext {
	private Locale m_Locale;
	private String m_Token;

	public Locale getLocale() {
		return m_Locale;
	}

	public void setLocale(Locale locale) {
		m_Locale = locale;
	}

	public String getToken() {
		return m_Token;
	}
}
