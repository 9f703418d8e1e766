package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class DateFieldObject {
	public static class DateFieldObjectPool {
	}
}
