package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalResourcesFactory;

/** One argument of a formula function call is wrong; the index (0-based) says which. */
public class FormulaFunctionArgumentException extends FormulaFunctionCallException
{
    private static final long serialVersionUID = 1L;

    public FormulaFunctionArgumentException(CrystalResourcesFactory factory, String resourceKey, int argumentIndex)
    {
        super(factory, resourceKey, Integer.valueOf(argumentIndex + 1));
    }
}
