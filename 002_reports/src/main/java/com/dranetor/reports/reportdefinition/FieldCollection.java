package com.dranetor.reports.reportdefinition;

public class FieldCollection
{
}
