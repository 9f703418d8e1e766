package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class SectionObject {
	public static class SectionObjectPool {
	}
}
