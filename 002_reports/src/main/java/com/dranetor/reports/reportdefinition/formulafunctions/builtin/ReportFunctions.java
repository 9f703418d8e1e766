package com.dranetor.reports.reportdefinition.formulafunctions.builtin;

public class ReportFunctions
{
}
