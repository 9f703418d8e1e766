package com.dranetor.reports.formatter.sectionformatter.pool;

/** SKELETON */
public class ObjectPool {
}
