package com.dranetor.reports.reportdefinition;

public class AreaPair
{
}
