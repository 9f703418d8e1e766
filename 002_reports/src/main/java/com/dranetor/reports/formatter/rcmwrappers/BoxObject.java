package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class BoxObject {
	public static class BoxObjectPool {
	}
}
