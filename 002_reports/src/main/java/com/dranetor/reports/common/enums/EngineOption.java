package com.dranetor.reports.common.enums;

/** An option of the formula engine. */
public enum EngineOption {
    BASIC_SYNTAX;
}
