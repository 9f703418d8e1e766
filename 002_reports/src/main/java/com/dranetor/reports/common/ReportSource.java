package com.dranetor.reports.common;

/** What a report document was made from, linked to the object it serves; a document drops the link when it lets the source go. */
public class ReportSource {
    private Object target;

    public void setTarget(Object target) {
        this.target = target;
    }
}
