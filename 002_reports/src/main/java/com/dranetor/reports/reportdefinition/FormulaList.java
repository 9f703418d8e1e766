package com.dranetor.reports.reportdefinition;

public class FormulaList
{
}
