package com.dranetor.reports.formatter.rcmwrappers;

/** Where the data shown by the record content objects of a section comes from. */
public interface FormatContext {
}
