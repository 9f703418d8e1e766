package com.dranetor.reports.formatter.formatter.objectformatter;

/** SKELETON */
public class FormatSegment {
}
