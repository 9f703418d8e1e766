package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class TimeFieldObject {
	public static class TimeFieldObjectPool {
	}
}
