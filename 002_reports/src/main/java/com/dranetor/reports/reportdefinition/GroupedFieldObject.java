package com.dranetor.reports.reportdefinition;

public class GroupedFieldObject
{
}
