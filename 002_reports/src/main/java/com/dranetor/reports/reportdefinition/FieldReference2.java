package com.dranetor.reports.reportdefinition;

public class FieldReference2
{
}
