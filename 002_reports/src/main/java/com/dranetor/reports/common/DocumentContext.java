package com.dranetor.reports.common;

/** The context a report document gives its parts. */
public interface DocumentContext {
}
