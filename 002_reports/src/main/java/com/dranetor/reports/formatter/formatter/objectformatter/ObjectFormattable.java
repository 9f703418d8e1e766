package com.dranetor.reports.formatter.formatter.objectformatter;

/** SKELETON */
public interface ObjectFormattable {
}
