package com.dranetor.reports.common;

/** Matches report objects. */
public interface ObjectMatcher {
}
