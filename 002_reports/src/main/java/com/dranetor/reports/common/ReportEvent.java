/*
 * Defines a closed set of report-change kinds as a typesafe enumeration. The private constructor
 * means the thirty-six constants below are the only instances, and each pairs a numeric code with
 * a printable name. A listener receives one of these constants and can switch on getCode or print
 * it through toString. Because equals is not overridden, == and equals give the same answer.
 */
package com.dranetor.reports.common;

/**
 * What changed in a report document, as sent to its ReportEventListener. Compared by identity; the
 * code of an object's deletion is 2.
 */
public final class ReportEvent {
    /**
     * Codes run from 1 to 36 in declaration order, with no gaps or repeats. The constructor does
     * not check that a code is unique, so a new kind must take an unused number by hand.
     */
    public static final ReportEvent DISPOSED = new ReportEvent(1, "DISPOSED");
    public static final ReportEvent OBJECT_DELETED = new ReportEvent(2, "OBJECT_DELETED");
    public static final ReportEvent BORDER_PROPERTIES_CHANGED = new ReportEvent(3, "BORDER_PROPERTIES_CHANGED");
    public static final ReportEvent CUSTOM_FUNCTION_ADDED = new ReportEvent(4, "CUSTOM_FUNCTION_ADDED");
    public static final ReportEvent CUSTOM_FUNCTION_DELETED = new ReportEvent(5, "CUSTOM_FUNCTION_DELETED");
    public static final ReportEvent CUSTOM_FUNCTION_RENAMED = new ReportEvent(6, "CUSTOM_FUNCTION_RENAMED");
    public static final ReportEvent FIELD_FORMAT_CHANGED = new ReportEvent(7, "FIELD_FORMAT_CHANGED");
    public static final ReportEvent FONT_PROPERTIES_CHANGED = new ReportEvent(8, "FONT_PROPERTIES_CHANGED");
    public static final ReportEvent FORMULA_ADDED = new ReportEvent(9, "FORMULA_ADDED");
    public static final ReportEvent FORMULA_DELETED = new ReportEvent(10, "FORMULA_DELETED");
    public static final ReportEvent FORMULA_RENAMED = new ReportEvent(11, "FORMULA_RENAMED");
    public static final ReportEvent FORMULA_TEXT_CHANGED = new ReportEvent(12, "FORMULA_TEXT_CHANGED");
    public static final ReportEvent GROUP_DELETED = new ReportEvent(13, "GROUP_DELETED");
    public static final ReportEvent GROUP_ORDER_CHANGED = new ReportEvent(14, "GROUP_ORDER_CHANGED");
    public static final ReportEvent OBJECT_MOVED = new ReportEvent(15, "OBJECT_MOVED");
    public static final ReportEvent OBJECT_PLACEMENT_CHANGED = new ReportEvent(16, "OBJECT_PLACEMENT_CHANGED");
    public static final ReportEvent OBJECT_PROPERTIES_CHANGED = new ReportEvent(17, "OBJECT_PROPERTIES_CHANGED");
    public static final ReportEvent PARAMETER_ADDED = new ReportEvent(18, "PARAMETER_ADDED");
    public static final ReportEvent PARAMETER_CHANGED = new ReportEvent(19, "PARAMETER_CHANGED");
    public static final ReportEvent PARAMETER_DELETED = new ReportEvent(20, "PARAMETER_DELETED");
    public static final ReportEvent PARAMETER_RENAMED = new ReportEvent(21, "PARAMETER_RENAMED");
    public static final ReportEvent REPORT_OPTIONS_CHANGED = new ReportEvent(22, "REPORT_OPTIONS_CHANGED");
    public static final ReportEvent RUNNING_TOTAL_ADDED = new ReportEvent(23, "RUNNING_TOTAL_ADDED");
    public static final ReportEvent RUNNING_TOTAL_CHANGED = new ReportEvent(24, "RUNNING_TOTAL_CHANGED");
    public static final ReportEvent RUNNING_TOTAL_DELETED = new ReportEvent(25, "RUNNING_TOTAL_DELETED");
    public static final ReportEvent RUNNING_TOTAL_RENAMED = new ReportEvent(26, "RUNNING_TOTAL_RENAMED");
    public static final ReportEvent SECTION_CHANGED = new ReportEvent(27, "SECTION_CHANGED");
    public static final ReportEvent SECTION_DELETED = new ReportEvent(28, "SECTION_DELETED");
    public static final ReportEvent SECTION_HEIGHT_CHANGED = new ReportEvent(29, "SECTION_HEIGHT_CHANGED");
    public static final ReportEvent SQL_EXPRESSION_ADDED = new ReportEvent(30, "SQL_EXPRESSION_ADDED");
    public static final ReportEvent SQL_EXPRESSION_CHANGED = new ReportEvent(31, "SQL_EXPRESSION_CHANGED");
    public static final ReportEvent SQL_EXPRESSION_DELETED = new ReportEvent(32, "SQL_EXPRESSION_DELETED");
    public static final ReportEvent SQL_EXPRESSION_RENAMED = new ReportEvent(33, "SQL_EXPRESSION_RENAMED");
    public static final ReportEvent SUBREPORT_LINKS_CHANGED = new ReportEvent(34, "SUBREPORT_LINKS_CHANGED");
    public static final ReportEvent SUBREPORT_MOVED = new ReportEvent(35, "SUBREPORT_MOVED");
    public static final ReportEvent SUBREPORT_PROPERTIES_CHANGED = new ReportEvent(36, "SUBREPORT_PROPERTIES_CHANGED");

    /**
     * The numeric form of the kind, fixed at construction; for example, OBJECT_PROPERTIES_CHANGED
     * holds 17.
     */
    private final int code;
    /**
     * The label toString returns, spelled the same as the constant's field, for example
     * "SECTION_DELETED".
     */
    private final String name;

    /**
     * Private so that no instances beyond the constants can exist, which is what makes identity
     * comparison of events reliable.
     */
    private ReportEvent(int code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * Returns the fixed number; for example, GROUP_DELETED gives 13. This class offers no reverse
     * lookup from a code to its constant.
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Returns the stored name rather than the code, so a printed event reads FORMULA_RENAMED
     * instead of 11.
     */
    public String toString() {
        return this.name;
    }
}
