package com.dranetor.sdk.occa.report.application;

/**
 * The areas of a report definition.
 */
public class ReportAreaController
{
    private final ReportDefController reportDefController;

    ReportAreaController(ReportDefController reportDefController)
    {
        this.reportDefController = reportDefController;
    }
}
