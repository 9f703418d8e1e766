package com.dranetor.reports.reportdefinition;

public class TabStop2
{
}
