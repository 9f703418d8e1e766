package com.dranetor.reports.formatter.formatter.border;

/** SKELETON */
public class AdornmentPainter {
}
