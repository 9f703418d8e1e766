package com.dranetor.reports.reportdefinition;

public class FieldReferenceParser
{
}
