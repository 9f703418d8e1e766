package com.dranetor.reports.reportdefinition;

/**
 * The kind of a group: a report group (reportGroup), a group of a cross-tab or its alternate, a group name, the group area, and the place of a group relative to another (BEFORE/AFTER, TOP_LEVEL).
 * The code of a constant (as stored) is its position here.
 */
public enum GroupType
{
    reportGroup,
    STANDARD,
    GROUP,
    GROUP_AREA,
    GROUP_NAME,
    CROSS_TAB_GROUP,
    CROSS_TAB_ALTERNATE_GROUP,
    TOP_LEVEL,
    BEFORE,
    AFTER;

    public int getValue()
    {
        return ordinal();
    }

    public int intValue()
    {
        return ordinal();
    }

    /** The constant stored as code; null for a code no constant has. */
    public static GroupType fromCode(int code)
    {
        GroupType[] all = values();
        return code >= 0 && code < all.length ? all[code] : null;
    }

    /** The constant stored as code; null for a code no constant has. */
    public static GroupType fromInt(int code)
    {
        GroupType[] all = values();
        return code >= 0 && code < all.length ? all[code] : null;
    }
}
