package com.dranetor.sdk.occa.report.application;

/**
 * Shared by a subreport document's controllers: the subreport document and its main document.
 */
class ClientContext
{
    SubreportClientDocument document;
    ReportClientDocument mainDocument;
}
