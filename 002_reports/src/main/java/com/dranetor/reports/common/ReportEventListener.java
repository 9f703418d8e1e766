package com.dranetor.reports.common;

/** Told of the changes to a report document. */
public interface ReportEventListener {
    void onEvent(Object sender, ReportEvent event, Object oldValue);
}
