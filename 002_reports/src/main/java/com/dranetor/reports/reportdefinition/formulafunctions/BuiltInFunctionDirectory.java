package com.dranetor.reports.reportdefinition.formulafunctions;

public class BuiltInFunctionDirectory
{
}
