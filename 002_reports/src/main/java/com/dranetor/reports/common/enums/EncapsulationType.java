package com.dranetor.reports.common.enums;

/** The kind of an encapsulated object. */
public enum EncapsulationType {
    CHART;
}
