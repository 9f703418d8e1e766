package com.dranetor.reports.reportdefinition;

/**
 * The role of a running total's condition: when it evaluates (adds a value) or when it resets.
 */
public enum ConditionRole
{
    EVALUATE,
    RESET
}
