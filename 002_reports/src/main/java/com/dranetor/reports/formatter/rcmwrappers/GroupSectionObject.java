package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class GroupSectionObject {
	public static class GroupSectionObjectPool {
	}
}
