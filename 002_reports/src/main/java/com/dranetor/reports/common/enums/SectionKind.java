package com.dranetor.reports.common.enums;

/** The kind of a section of a report. */
public enum SectionKind {
    DEFAULT, pageHeader, pageFooter, groupFooter, SUMMARY_PAGE
}
