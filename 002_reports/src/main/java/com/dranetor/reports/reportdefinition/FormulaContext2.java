package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.formulas.FormulaContext;

/**
 * The place a report formula is evaluated at during a report run (a record of a section, a cell
 * of a cross-tab): a formula context that also knows the date and time the run reads as "now".
 */
public interface FormulaContext2 extends FormulaContext
{
    DateTimeValue getDateTime();
}
