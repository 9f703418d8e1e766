/*
 * Holds characters per inch and lines per page with getters only, so within this class both stay
 * 0.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class TextExportFormatOptions extends ModelObject implements ITextExportFormatOptions {
	private int m_CharactersPerInch;
	private int m_LinesPerPage;

	public int getCharactersPerInch() {
		return m_CharactersPerInch;
	}

	public int getLinesPerPage() {
		return m_LinesPerPage;
	}
}
