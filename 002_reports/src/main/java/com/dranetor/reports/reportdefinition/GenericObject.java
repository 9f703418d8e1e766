package com.dranetor.reports.reportdefinition;

public class GenericObject
{
}
