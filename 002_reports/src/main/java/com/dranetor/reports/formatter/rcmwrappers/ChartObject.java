package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class ChartObject {
	public static class ChartObjectPool {
	}
}
