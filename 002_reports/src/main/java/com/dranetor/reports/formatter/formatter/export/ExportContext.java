package com.dranetor.reports.formatter.formatter.export;

/** SKELETON */
public class ExportContext {
}
