package com.dranetor.reports.reportdefinition;

public class FieldTraits
{
}
