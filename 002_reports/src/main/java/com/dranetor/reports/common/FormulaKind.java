package com.dranetor.reports.common;

/** Whether a formula field is an ordinary formula or a recurring one. */
public enum FormulaKind {
    FORMULA, RECURRING
}
