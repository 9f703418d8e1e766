package com.dranetor.sdk.occa.report.application;

/**
 * The report source of a document that does not support data context paging (option bit 0x80).
 */
class NonDCPAdvancedReportSource extends AdvancedReportSource
{
    NonDCPAdvancedReportSource(ReportClientDocument clientDocument)
    {
        super(clientDocument);
    }
}
