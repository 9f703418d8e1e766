package com.dranetor.reports.reportdefinition.formulafunctions.special;

public class PagePositionFunction
{
}
