package com.dranetor.reports.totaller;

import com.dranetor.reports.reportdefinition.ReportFormula;

/** Writes a group's value as the text its group name formula gives. */
public interface StringFormatter
{
    String format(ReportFormula groupField, int index) throws TotallerException;
}
