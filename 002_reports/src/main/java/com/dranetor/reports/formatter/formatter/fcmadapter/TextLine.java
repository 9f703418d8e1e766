package com.dranetor.reports.formatter.formatter.fcmadapter;

/** SKELETON */
public class TextLine {
}
