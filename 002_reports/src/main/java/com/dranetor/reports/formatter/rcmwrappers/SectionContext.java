package com.dranetor.reports.formatter.rcmwrappers;

/** The data context of one section's record content objects. */
public interface SectionContext extends FormatContext {
}
