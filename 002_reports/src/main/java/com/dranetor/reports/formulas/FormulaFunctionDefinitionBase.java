package com.dranetor.reports.formulas;

/**
 * Name, identifier and arguments of a formula function, shared by value functions and field
 * functions.
 */
public abstract class FormulaFunctionDefinitionBase implements FormulaFunctionDefinition
{
    private final String name;
    private final String identifier;
    private final FormulaFunctionArgumentDefinition[] arguments;

    protected FormulaFunctionDefinitionBase(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments)
    {
        this.name = name;
        this.identifier = identifier;
        this.arguments = arguments;
    }

    /**
     * A function is impure when two calls with the same arguments may give different results
     * (random numbers, the clock): such a function may not be evaluated while printing.
     */
    public static boolean isImpure(FormulaFunctionDefinition function)
    {
        return function instanceof FormulaFunctionDefinitionBase && ((FormulaFunctionDefinitionBase) function).hasSideEffects();
    }

    /** Overridden by impure functions. */
    protected boolean hasSideEffects()
    {
        return false;
    }

    public String getName()
    {
        return this.name;
    }

    public String getIdentifier()
    {
        return this.identifier;
    }

    public FormulaFunctionArgumentDefinition[] getArguments()
    {
        return this.arguments;
    }

    public boolean allowCompileTimeEvaluation()
    {
        return true;
    }

    public String toString()
    {
        return this.name;
    }
}
