package com.dranetor.reports.common.enums;

/** A feature a document uses. */
public enum DocumentFeature {
    ALERTS, EXTENDED, NATIVE_DATA_SOURCE;
}
