package com.dranetor.reports.reportdefinition;

public class ReportLayoutNode
{
}
