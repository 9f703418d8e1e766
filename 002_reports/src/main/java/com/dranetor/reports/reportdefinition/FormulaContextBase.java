package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.formulas.FormulaContext;

/**
 * A formula context of a report document; the data engine's field contexts (constant, simple,
 * recurring) answer the field values and the global formula state.
 */
public abstract class FormulaContextBase implements FormulaContext
{
    /** The document whose formulas are evaluated. */
    protected final ReportDocument document;

    protected FormulaContextBase(ReportDocument document)
    {
        this.document = document;
    }
}
