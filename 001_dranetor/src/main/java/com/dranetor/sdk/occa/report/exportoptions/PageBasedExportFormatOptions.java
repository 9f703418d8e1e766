/*
 * Holds a start and end page number with getters only, so within this class both stay 0; nothing
 * orders start before end.
 */
package com.dranetor.sdk.occa.report.exportoptions;

import com.dranetor.sdk.occa.report.lib.ModelObject;

public class PageBasedExportFormatOptions extends ModelObject implements IPageBasedExportFormatOptions {
	private int m_EndPageNumber;
	private int m_StartPageNumber;

	public int getEndPageNumber() {
		return m_EndPageNumber;
	}

	public int getStartPageNumber() {
		return m_StartPageNumber;
	}
}
