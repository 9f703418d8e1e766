package com.dranetor.reports.reportdefinition;

/**
 * An element a report object owns as a child (ReportObject's children, the elements of an object
 * slot): it knows the report object it belongs to and is destroyed with it.
 */
public interface ReportElement
{
    /** Frees the element; its owner destroys its children last to first. */
    void destroy();

    /** The report object the element belongs to. */
    ReportObject getReportObject();
}
