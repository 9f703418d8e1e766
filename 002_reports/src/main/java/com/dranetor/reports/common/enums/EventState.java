package com.dranetor.reports.common.enums;

/** What a document holds, as told with its events. */
public enum EventState {
    SQL_EXPRESSION_FIELDS, HIDDEN_CUSTOM_FUNCTIONS;
}
