/*
 * Holds a locale and a RemoteAgent, each set through its own setter and starting null; no method
 * here reads or uses either.
 */
package com.dranetor.sdk.occa.report.formulaservice;

import com.dranetor.proxy.remoteagent.RemoteAgent;
import com.dranetor.sdk.occa.report.lib.ModelObject;

import java.util.Locale;

public class FormulaLanguageService extends ModelObject {
	private Locale m_Locale;
	private RemoteAgent m_RemoteAgent;

	public void setLocale(Locale locale) {
		m_Locale = locale;
	}

	public void setRemoteAgent(RemoteAgent remoteAgent) {
		m_RemoteAgent = remoteAgent;
	}
}
