/*
 * Base for formula functions that compute a value: name, identifier and arguments go to the shared
 * definition base, and each subclass supplies evaluate, which may throw
 * FormulaFunctionCallException.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

/** A formula function that yields a value. */
public abstract class FormulaFunctionBase extends FormulaFunctionDefinitionBase
{
    protected FormulaFunctionBase(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments)
    {
        super(name, identifier, arguments);
    }

    public abstract FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment)
        throws FormulaFunctionCallException;
}
