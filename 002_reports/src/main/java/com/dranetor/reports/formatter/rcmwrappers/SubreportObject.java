package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class SubreportObject {
	public static class SubreportObjectPool {
	}
}
