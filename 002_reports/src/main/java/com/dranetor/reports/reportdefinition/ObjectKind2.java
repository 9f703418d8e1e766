package com.dranetor.reports.reportdefinition;

public class ObjectKind2
{
}
