/*
 * Extends the area format contract with two group flags: keeping a group together and repeating
 * its header.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IGroupAreaFormat extends IAreaFormat {
	boolean getEnableKeepGroupTogether();
	boolean getEnableRepeatGroupHeader();

	void setEnableKeepGroupTogether(boolean enableKeepGroupTogether);

	void setEnableRepeatGroupHeader(boolean enableRepeatGroupHeader);
}
