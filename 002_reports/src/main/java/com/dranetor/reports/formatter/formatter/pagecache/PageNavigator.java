package com.dranetor.reports.formatter.formatter.pagecache;

/** SKELETON */
public interface PageNavigator {
}
