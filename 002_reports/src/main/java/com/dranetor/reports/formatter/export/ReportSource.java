package com.dranetor.reports.formatter.export;

/** SKELETON */
public class ReportSource {
}
