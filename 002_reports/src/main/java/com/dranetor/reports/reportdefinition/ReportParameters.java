package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaException;
import com.dranetor.reports.formulas.FormulaState;
import com.dranetor.reports.formulas.OperandField;

/**
 * The report parameters of a main document as a formula context: custom functions are compiled
 * against it. Field values and global variables are those of the document's formula client.
 */
public class ReportParameters implements FormulaContext
{
    private final ReportDocument document;

    public ReportParameters(ReportDocument document)
    {
        this.document = document;
    }

    public FormulaValue getCurValue(OperandField field) throws FormulaException
    {
        return document.getFormulaContext().getCurValue(field);
    }

    public FormulaState getGlobalFormulaState()
    {
        return document.getFormulaContext().getGlobalFormulaState();
    }
}
