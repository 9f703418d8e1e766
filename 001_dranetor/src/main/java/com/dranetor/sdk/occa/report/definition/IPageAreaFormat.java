/*
 * Area format with one extra flag for reserving a minimum page footer.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IPageAreaFormat extends IAreaFormat {
	boolean getEnableReserveMinimumPageFooter();

	void setEnableReserveMinimumPageFooter(boolean enableReserveMinimumPageFooter);
}
