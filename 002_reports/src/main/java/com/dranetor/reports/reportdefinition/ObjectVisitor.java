package com.dranetor.reports.reportdefinition;

public class ObjectVisitor
{
}
