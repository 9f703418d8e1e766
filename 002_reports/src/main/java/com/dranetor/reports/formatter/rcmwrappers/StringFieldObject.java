package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class StringFieldObject {
	public static class StringFieldObjectPool {
	}
}
