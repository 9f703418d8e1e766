package com.dranetor.reports.formatter.rcmwrappers;

/** SKELETON */
public class FormatContext {
}
