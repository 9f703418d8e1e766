package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

/**
 * A function formulas can call. The identifier is the lower-case name used in formula text; the
 * arguments give the count and types the function takes.
 */
public interface FormulaFunctionDefinition
{
    String getName();

    String getIdentifier();

    FormulaFunctionArgumentDefinition[] getArguments();

    /** Checks the arguments (values are null when not constant) and gives the result type. */
    FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment)
        throws FormulaFunctionCallException;

    /** false when a call with constant arguments must still wait for the report run. */
    boolean allowCompileTimeEvaluation();
}
