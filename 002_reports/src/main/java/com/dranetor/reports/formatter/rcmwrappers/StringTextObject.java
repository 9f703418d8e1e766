package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class StringTextObject {
	public static class StringTextObjectPool {
	}
}
