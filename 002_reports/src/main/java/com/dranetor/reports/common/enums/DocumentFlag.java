package com.dranetor.reports.common.enums;

/** A flag of a document. */
public enum DocumentFlag {
    EXTERNAL_APPLICATION, NO_DATA, SQL_EXPRESSION_FIELDS, HIDDEN_CUSTOM_FUNCTIONS;
}
