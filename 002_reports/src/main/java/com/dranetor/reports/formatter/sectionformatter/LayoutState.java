package com.dranetor.reports.formatter.sectionformatter;

/** SKELETON */
public interface LayoutState {
}
