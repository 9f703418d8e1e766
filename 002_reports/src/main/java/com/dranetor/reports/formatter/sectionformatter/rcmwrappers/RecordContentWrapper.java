package com.dranetor.reports.formatter.sectionformatter.rcmwrappers;

/** SKELETON */
public class RecordContentWrapper {
}
