package com.dranetor.reports.formatter.formatter.pagecache;

/** SKELETON */
public class PageSize {
}
