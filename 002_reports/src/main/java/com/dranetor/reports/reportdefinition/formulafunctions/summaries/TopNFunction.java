package com.dranetor.reports.reportdefinition.formulafunctions.summaries;

public class TopNFunction
{
}
