package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

public class FormulaEvaluationException extends ReportException
{
    private static final long serialVersionUID = 1L;

    public FormulaEvaluationException()
    {
    }

    public FormulaEvaluationException(Throwable cause)
    {
        super(cause);
    }

    public FormulaEvaluationException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public FormulaEvaluationException(CrystalResourcesFactory factory, String resourceKey, Throwable cause)
    {
        super(factory, resourceKey, cause);
    }

    public FormulaEvaluationException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }
}
