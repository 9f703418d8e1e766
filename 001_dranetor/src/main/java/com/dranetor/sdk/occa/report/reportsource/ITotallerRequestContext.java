/*
 * A request for part of the totaller tree, starting at a root group path, with a number of levels
 * past the root, a starting child and max node counts held in a raw ArrayList.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.data.IGroupPath;

import java.util.ArrayList;

public interface ITotallerRequestContext extends IRequestContext {
	ArrayList getMaxNodeCounts();
	int getNumberLevelsPastRoot();
	IReportStateInfo getReportStateInfo();
	IGroupPath getRootGroupPath();
	int getStartingChildNumber();
	ITotallerNodeID getTotallerNodeID();
}
