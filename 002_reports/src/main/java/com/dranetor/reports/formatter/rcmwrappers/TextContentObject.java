package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class TextContentObject {
	public static class TextContentObjectPool {
	}
}
