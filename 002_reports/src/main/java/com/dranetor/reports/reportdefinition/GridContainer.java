package com.dranetor.reports.reportdefinition;

public class GridContainer
{
}
