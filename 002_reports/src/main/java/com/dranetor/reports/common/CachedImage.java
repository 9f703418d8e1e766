package com.dranetor.reports.common;

/** An image held in a cache at its own resolution; callers only test for it. */
public class CachedImage {
}
