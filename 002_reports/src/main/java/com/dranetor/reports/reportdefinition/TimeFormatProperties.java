package com.dranetor.reports.reportdefinition;

public class TimeFormatProperties
{
}
