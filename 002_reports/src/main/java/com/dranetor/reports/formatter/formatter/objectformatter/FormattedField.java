package com.dranetor.reports.formatter.formatter.objectformatter;

/** SKELETON */
public class FormattedField {
	public static class Edge {
	}
}
