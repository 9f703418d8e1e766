package com.dranetor.reports.reportdefinition.events;

public class CaseValue
{
}
