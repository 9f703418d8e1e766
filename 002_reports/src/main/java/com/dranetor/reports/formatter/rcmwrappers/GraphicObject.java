package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class GraphicObject {
	public static class GraphicObjectPool {
	}
}
