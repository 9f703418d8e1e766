package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class DynamicGraphicObject {
	public static class DynamicGraphicObjectPool {
	}
}
