/*
 * Identifies a totaller node by its group name and its group path.
 */
package com.dranetor.sdk.occa.report.reportsource;

import com.dranetor.sdk.occa.report.data.IGroupPath;

public interface ITotallerNodeID {
	String getGroupName();
	IGroupPath getGroupPath();
}
