package com.dranetor.reports.reportdefinition;

public class ChartNode
{
}
