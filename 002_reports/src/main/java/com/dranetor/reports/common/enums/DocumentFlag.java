package com.dranetor.reports.common.enums;

/** A flag of a document. */
public enum DocumentFlag {
    EXTERNAL_APPLICATION, NO_DATA;
}
