package com.dranetor.reports.formatter.formatter.encapsulation;

/** SKELETON */
public class ObjectFormatEncoder {
}
