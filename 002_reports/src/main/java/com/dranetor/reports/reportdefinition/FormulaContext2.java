package com.dranetor.reports.reportdefinition;

public interface FormulaContext2
{
}
