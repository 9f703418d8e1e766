package com.dranetor.reports.common.enums;

/** The orientation of a page. */
public enum PageOrientation {
    PORTRAIT, LANDSCAPE;
}
