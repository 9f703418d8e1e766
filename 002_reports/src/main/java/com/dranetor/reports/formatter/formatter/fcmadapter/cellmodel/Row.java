package com.dranetor.reports.formatter.formatter.fcmadapter.cellmodel;

/** SKELETON */
public class Row {
}
