package com.dranetor.reports.common;

/** The inspector of a report document: it shows the object it targets (none when null). */
public class ReportInspector {
    private Object target;

    public void setTarget(Object target) {
        this.target = target;
    }
}
