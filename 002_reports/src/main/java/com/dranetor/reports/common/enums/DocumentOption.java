package com.dranetor.reports.common.enums;

/** An option of a document. */
public enum DocumentOption {
    HAS_FORMULAS;
}
