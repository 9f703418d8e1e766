package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class BooleanFieldObject {
	public static class BooleanFieldObjectPool {
	}
}
