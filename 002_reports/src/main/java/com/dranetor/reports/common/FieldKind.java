package com.dranetor.reports.common;

/** How the data engine gets a field's value: from the data source directly, from its cache, or anew for each record. */
public enum FieldKind {
    DIRECT, CACHED, PER_RECORD
}
