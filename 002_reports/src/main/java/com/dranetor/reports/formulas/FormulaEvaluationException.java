/*
 * The evaluation-time kind of formula exception. Its three constructors pass a cause, a resource
 * key, or a key with one message argument unchanged to the matching superclass constructors.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CrystalResourcesFactory;

/** Failure while evaluating a compiled formula. */
public class FormulaEvaluationException extends FormulaException
{
    private static final long serialVersionUID = 1L;

    public FormulaEvaluationException(Throwable cause)
    {
        super(cause);
    }

    public FormulaEvaluationException(CrystalResourcesFactory factory, String resourceKey)
    {
        super(factory, resourceKey);
    }

    public FormulaEvaluationException(CrystalResourcesFactory factory, String resourceKey, Object argument)
    {
        super(factory, resourceKey, argument);
    }
}
