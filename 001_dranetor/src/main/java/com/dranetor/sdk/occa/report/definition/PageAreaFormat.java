package com.dranetor.sdk.occa.report.definition;

/**
 * The format of a page header or footer area.
 */
public class PageAreaFormat extends AreaFormat implements IPageAreaFormat {
	private boolean m_EnableReserveMinimumPageFooter;

	public boolean getEnableReserveMinimumPageFooter() {
		return m_EnableReserveMinimumPageFooter;
	}

	public void setEnableReserveMinimumPageFooter(boolean enableReserveMinimumPageFooter) {
		m_EnableReserveMinimumPageFooter = enableReserveMinimumPageFooter;
	}
}
