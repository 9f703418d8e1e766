/*
 * Exception for a formula function that refuses its arguments or fails when called; it either
 * wraps a cause or is built from a resource key read through a resources factory, optionally with
 * one argument.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalResourcesFactory;

/** A formula function refused its arguments or failed while called. */
public class FormulaFunctionCallException extends FormulaEvaluationException
{
    private static final long serialVersionUID = 1L;

    public FormulaFunctionCallException(Throwable cause)
    {
        super(cause);
    }

    public FormulaFunctionCallException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    FormulaFunctionCallException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }
}
