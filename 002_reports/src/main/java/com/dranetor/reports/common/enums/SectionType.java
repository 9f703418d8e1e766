package com.dranetor.reports.common.enums;

/** Whether a section is a standard one or an alternate; standard sections come first. */
public enum SectionType {
    STANDARD, ALTERNATE;

    /** The place of the type in the order of sections. */
    public int getOrder() {
        return ordinal();
    }
}
