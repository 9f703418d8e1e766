package com.dranetor.reports.reportdefinition;

public class ReportSummaryInfo
{
}
