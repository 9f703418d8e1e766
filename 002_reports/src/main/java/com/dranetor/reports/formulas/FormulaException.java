package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalResourcesFactory;
import com.dranetor.reports.common.ReportException;

/**
 * A formula cannot be compiled or evaluated. The message's argument {0} is the object at fault (an
 * operand field, variable or function) when given, else the formula's text.
 */
public class FormulaException extends ReportException
{
    private static final long serialVersionUID = 1L;

    public FormulaException(Throwable cause)
    {
        super(cause);
    }

    public FormulaException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public FormulaException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }

    public FormulaException(CrystalResourcesFactory factory, String resourceKey, FormulaInfo formula)
    {
        super(factory, resourceKey, formula == null ? null : formula.getText());
    }

    public FormulaException(CrystalResourcesFactory factory, String resourceKey, FormulaInfo formula, Object culprit)
    {
        super(factory, resourceKey, String.valueOf(culprit));
    }
}
