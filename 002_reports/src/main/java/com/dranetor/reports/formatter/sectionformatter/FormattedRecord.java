package com.dranetor.reports.formatter.sectionformatter;

/** One record of a report formatted by a record formatter: the sections formatted for it. */
public interface FormattedRecord {
}
