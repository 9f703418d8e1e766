package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class LineObject {
	public static class LineObjectPool {
	}
}
