package com.dranetor.reports.reportdefinition;

public class GridLayout
{
}
