package com.dranetor.reports.common.enums;

/** A font effect of a text run. */
public enum FontEffect {
    none, slightRaise, slightSmaller, smallCaps;
}
