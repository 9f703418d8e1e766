package com.dranetor.reports.common;

import java.awt.Cursor;

/** The mouse cursors a formatted report shows. */
public final class ReportCursors {
    /** Over a section that drills down when clicked. */
    public static final Cursor DRILL = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    private ReportCursors() {
    }
}
