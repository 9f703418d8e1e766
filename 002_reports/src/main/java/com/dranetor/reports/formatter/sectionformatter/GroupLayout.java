package com.dranetor.reports.formatter.sectionformatter;

/** SKELETON */
public class GroupLayout {
}
