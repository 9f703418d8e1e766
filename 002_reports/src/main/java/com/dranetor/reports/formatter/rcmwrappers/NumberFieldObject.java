package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class NumberFieldObject {
	public static class NumberFieldObjectPool {
	}
}
