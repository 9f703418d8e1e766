package com.dranetor.reports.reportdefinition.util;

public class IntHolder
{
}
