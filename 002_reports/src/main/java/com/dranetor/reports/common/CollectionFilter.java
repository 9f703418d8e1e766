package com.dranetor.reports.common;

/** A filter over a collection; passed through by callers. */
public class CollectionFilter {
}
