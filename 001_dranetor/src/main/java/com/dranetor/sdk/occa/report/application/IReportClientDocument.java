package com.dranetor.sdk.occa.report.application;

/**
 * A document the controllers work on: a main report document or a subreport document.
 */
public interface IReportClientDocument
{
}
