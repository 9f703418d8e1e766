package com.dranetor.reports.formulas;

/**
 * Functions that apply only to some formulas (such as alert functions, allowed only in print-time
 * formulas) and that pass only some of their argument nodes on for dependency analysis.
 */
public class SpecialFunctions
{
    private SpecialFunctions()
    {
    }

    /** The formula client the special functions are asked about. */
    public static class Context
    {
        private final FormulaClient client;

        public Context(FormulaClient client)
        {
            this.client = client;
        }

        public FormulaClient getFormulaClient()
        {
            return this.client;
        }
    }

    /** A group of special functions. */
    public interface Provider
    {
        SpecialFunction[] getSpecialFunctions();
    }

    public interface SpecialFunction extends FormulaFunctionDefinition
    {
        /** Whether the function may be used in the formula. */
        boolean appliesTo(FormulaDefinitionBase baseFormula, Context context);

        /** The argument nodes of a call that the formula depends on. */
        ExpressionNodeList getArgumentNodes(FunctionNode node, Context context);
    }
}
