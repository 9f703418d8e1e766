package com.dranetor.reports.formulas;

/** What a formula function sees while it is validated or called. */
public interface FormulaEnvironment
{
    FormulaClient getFormulaClient();

    FormulaContext getFormulaContext();

    /** The formula being compiled or evaluated. */
    FormulaInfo getFormulaInfo();
}
