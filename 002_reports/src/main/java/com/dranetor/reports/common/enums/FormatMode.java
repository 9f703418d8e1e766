package com.dranetor.reports.common.enums;

/** Whether formatting is restricted to a group. */
public enum FormatMode {
    UNRESTRICTED, GROUP_RESTRICTED;
}
