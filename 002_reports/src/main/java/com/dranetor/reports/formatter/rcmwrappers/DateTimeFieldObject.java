package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class DateTimeFieldObject {
	public static class DateTimeFieldObjectPool {
	}
}
