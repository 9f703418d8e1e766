package com.dranetor.reports.reportdefinition;

public class PropertySet
{
}
