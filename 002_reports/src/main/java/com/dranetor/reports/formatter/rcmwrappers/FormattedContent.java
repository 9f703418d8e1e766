package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class FormattedContent {
	public static class FormattedContentPool {
	}
}
