package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class InPlaceSubreportObject {
	public static class InPlaceSubreportObjectPool {
	}
}
