package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

/**
 * A formula or SQL expression could not be evaluated or resolved. Unchecked: the first-commit
 * callers of ReportDocument.refresh and ReportDefinition.finishStructureChange neither catch nor
 * declare it. The message is looked up as a ReportException's is.
 */
public class FormulaEvaluationException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /** Gives the message (resource factory, key and argument). */
    private final ReportException detail;

    public FormulaEvaluationException()
    {
        this.detail = new ReportException();
    }

    public FormulaEvaluationException(Throwable cause)
    {
        super(cause);
        this.detail = new ReportException(cause);
    }

    public FormulaEvaluationException(CrystalResourcesFactory factory, String resourceKey)
    {
        this.detail = new ReportException(factory, resourceKey);
    }

    public FormulaEvaluationException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(cause);
        this.detail = new ReportException(factory, resourceKey, cause);
    }

    public FormulaEvaluationException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        this.detail = new ReportException(factory, resourceKey, argument);
    }

    public String getMessage()
    {
        return detail.getMessage();
    }

    /** The message looked up in the locale. */
    public String getLocalizedMessage(java.util.Locale locale)
    {
        return detail.getLocalizedMessage(locale);
    }
}
