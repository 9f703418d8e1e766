package com.dranetor.reports.reportdefinition;

public class PropertyItem
{
}
