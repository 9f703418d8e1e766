/*
 * A procedure table whose rows come from a command text that is stored as given.
 */
package com.dranetor.sdk.occa.report.data;

public class CommandTable extends Procedure {
	private String m_CommandText;

	public String getCommandText() {
		return m_CommandText;
	}

	public void setCommandText(String commandText) {
		m_CommandText = commandText;
	}
}
