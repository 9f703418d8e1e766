package com.dranetor.reports.reportdefinition;

public class GridSectionHeadingContainerRef
{
}
