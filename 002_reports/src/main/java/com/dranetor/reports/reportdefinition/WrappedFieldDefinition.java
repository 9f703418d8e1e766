package com.dranetor.reports.reportdefinition;

public class WrappedFieldDefinition
{
}
