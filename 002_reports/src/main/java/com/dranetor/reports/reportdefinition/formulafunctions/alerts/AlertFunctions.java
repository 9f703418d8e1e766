package com.dranetor.reports.reportdefinition.formulafunctions.alerts;

public class AlertFunctions
{
}
