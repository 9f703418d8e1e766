package com.dranetor.reports.reportdefinition;

public class HighlightingBorderStyle
{
}
