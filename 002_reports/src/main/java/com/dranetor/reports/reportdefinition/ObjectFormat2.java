package com.dranetor.reports.reportdefinition;

public class ObjectFormat2
{
}
