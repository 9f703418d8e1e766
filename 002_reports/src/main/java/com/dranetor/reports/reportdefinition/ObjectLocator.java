package com.dranetor.reports.reportdefinition;

public class ObjectLocator
{
}
