package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class SubreportFieldObject {
	public static class SubreportFieldObjectPool {
	}
}
