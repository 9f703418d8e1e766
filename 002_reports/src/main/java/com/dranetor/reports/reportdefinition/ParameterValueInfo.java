package com.dranetor.reports.reportdefinition;

public class ParameterValueInfo
{
}
