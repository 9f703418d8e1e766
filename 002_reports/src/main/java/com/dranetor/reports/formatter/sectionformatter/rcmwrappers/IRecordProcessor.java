package com.dranetor.reports.formatter.sectionformatter.rcmwrappers;

/** SKELETON */
public interface IRecordProcessor {
}
