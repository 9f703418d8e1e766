package com.dranetor.reports.formatter.formatter;

/** SKELETON */
public class ReportPartContext {
}
