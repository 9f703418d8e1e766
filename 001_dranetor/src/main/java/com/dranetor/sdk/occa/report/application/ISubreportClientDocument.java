package com.dranetor.sdk.occa.report.application;

/**
 * The document of a subreport, with its own data and report definition controllers.
 */
public interface ISubreportClientDocument extends IReportClientDocument
{
    DataDefController getDataDefController();

    ReportDefController getReportDefController();
}
