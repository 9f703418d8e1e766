package com.dranetor.sdk.occa.report.application;

import com.dranetor.sdk.occa.report.document.IReportDocument;

/**
 * The print options and output of a document, viewed through its report source.
 */
public class PrintOutputController extends BaseController
{
    private ReportSource reportSource;
    private IReportDocument reportDocument;

    void setReportSource(ReportSource reportSource)
    {
        this.reportSource = reportSource;
    }

    void setReportDocument(IReportDocument reportDocument)
    {
        this.reportDocument = reportDocument;
    }
}
