package com.dranetor.reports.reportdefinition;

public interface ReportContext3
{
}
