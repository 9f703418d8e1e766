package com.dranetor.reports.common;

/** Whether a formula's value is constant or recurs with each record. */
public enum EvaluationType {
    CONSTANT, RECURRING
}
