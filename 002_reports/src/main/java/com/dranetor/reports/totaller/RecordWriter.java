package com.dranetor.reports.totaller;

/** Receives the records a summary pass writes. */
public interface RecordWriter
{
}
