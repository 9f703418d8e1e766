package com.dranetor.reports.reportdefinition.formulafunctions.printing;

public class RecordCounterFunction
{
}
