package com.dranetor.reports.reportdefinition;

/**
 * Formula helpers.
 */
public final class FormulaUtils
{
    private FormulaUtils()
    {
    }

    /** True for no formula, or one without valid compiled code (see ReportFormula.isNullOrInvalid). */
    public static boolean isNullOrInvalid(ReportFormula formula)
    {
        return ReportFormula.isNullOrInvalid(formula);
    }
}
