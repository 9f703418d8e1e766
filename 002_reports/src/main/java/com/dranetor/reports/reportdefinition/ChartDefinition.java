package com.dranetor.reports.reportdefinition;

public class ChartDefinition
{
}
