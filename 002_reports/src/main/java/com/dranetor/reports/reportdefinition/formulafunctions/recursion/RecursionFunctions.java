package com.dranetor.reports.reportdefinition.formulafunctions.recursion;

public class RecursionFunctions
{
}
