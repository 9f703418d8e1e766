package com.dranetor.reports.common.enums;

/** The kind of the area a section code names. */
public enum AreaSectionKind {
    TITLE_PAGE, GROUP_HEADER
}
