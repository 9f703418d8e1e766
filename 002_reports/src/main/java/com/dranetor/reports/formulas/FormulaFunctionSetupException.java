package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalResourcesFactory;

/** A function directory or library could not be added to the function manager. */
public class FormulaFunctionSetupException extends FormulaException
{
    private static final long serialVersionUID = 1L;

    FormulaFunctionSetupException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }

    FormulaFunctionSetupException(Throwable cause)
    {
        super(cause);
    }
}
