package com.dranetor.reports.reportdefinition;

public class ErrorLog
{
}
