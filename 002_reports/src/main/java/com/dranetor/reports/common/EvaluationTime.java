package com.dranetor.reports.common;

/** The pass in which a formula is evaluated. */
public enum EvaluationTime {
    EARLY, MIDDLE, LATE
}
