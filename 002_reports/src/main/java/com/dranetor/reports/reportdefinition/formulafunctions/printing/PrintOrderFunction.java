package com.dranetor.reports.reportdefinition.formulafunctions.printing;

public class PrintOrderFunction
{
}
