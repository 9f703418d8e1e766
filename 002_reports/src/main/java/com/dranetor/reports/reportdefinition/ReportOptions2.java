package com.dranetor.reports.reportdefinition;

public class ReportOptions2
{
}
