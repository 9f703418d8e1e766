package com.dranetor.reports.formattedcontentmodel;

/** The group a formatted section belongs to. */
public interface IFCMGroupInfo {
	int getGroupLevel();
	int getGroupDepth();
	String getGroupNamePath();
	String getGroupName();
	int[] getGroupPath();
}
