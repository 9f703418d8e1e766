package com.dranetor.reports.reportdefinition;

public class ReportCommand2
{
}
