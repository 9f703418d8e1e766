/*
 * Wraps a function taken from an outside library and keeps that library alongside it. Validation,
 * the compile-time evaluation flag and evaluation all pass straight to the wrapped function. The
 * only behaviour the wrapper adds is getLibrary.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

/** A function of an outside library, remembering the library it came from. */
public class ExternalFormulaFunction extends FormulaFunctionBase
{
    private final FormulaFunctionLibrary library;
    private final FormulaFunctionBase function;

    ExternalFormulaFunction(FormulaFunctionLibrary library, FormulaFunctionBase function)
    {
        // Name, identifier and argument list are taken from the wrapped function when the wrapper
        // is built.
        super(function.getName(), function.getIdentifier(), function.getArguments());
        this.library = library;
        this.function = function;
    }

    public FormulaFunctionLibrary getLibrary()
    {
        return this.library;
    }

    public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment)
        throws FormulaFunctionCallException
    {
        return this.function.validate(references, environment);
    }

    public boolean allowCompileTimeEvaluation()
    {
        return this.function.allowCompileTimeEvaluation();
    }

    public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment)
        throws FormulaFunctionCallException
    {
        return this.function.evaluate(references, environment);
    }
}
