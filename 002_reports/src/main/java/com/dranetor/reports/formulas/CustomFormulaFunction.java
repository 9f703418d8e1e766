/*
 * Wraps a custom function definition so that calling it evaluates the function's compiled body in
 * a new evaluator. The constructor uses the definition's formula form as both name and identifier.
 * validate reports the result type stored in the definition's formula info. call binds each
 * argument value to the matching parameter variable as a local before running the body from its
 * root. Compile-time evaluation is refused, so the body runs only through call.
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * A published custom function as the function manager offers it: a call binds the argument values
 * to the function's argument variables and evaluates its body.
 */
public class CustomFormulaFunction extends FormulaFunctionDefinitionBase
{
    private final CustomFunctionDefinition definition;
    private final FormulaVariable[] parameters;
    private final String[] categories;

    CustomFormulaFunction(CustomFunctionDefinition definition, FormulaVariable[] parameters, FormulaFunctionArgumentDefinition[] arguments, String[] categories)
    {
        super(definition.getFormulaForm(), definition.getFormulaForm(), arguments);
        this.definition = definition;
        this.parameters = parameters;
        this.categories = categories;
    }

    public CustomFunctionDefinition getDefinition()
    {
        return this.definition;
    }

    String[] getCategories()
    {
        return this.categories;
    }

    public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment)
    {
        return this.definition.getFormulaInfo().getFormulaValueType();
    }

    public boolean allowCompileTimeEvaluation()
    {
        return false;
    }

    FormulaValue call(FormulaValueReference[] references, FormulaContext context) throws FormulaException
    {
        FormulaInfo info = this.definition.getFormulaInfo();
        // A body without valid code fails the call with CustomFunctionNotCompiled and the
        // function's name, before any evaluator is built.
        if (!info.hasValidCode())
        {
            throw new FormulaEvaluationException(FormulaResources.getFactory(), "CustomFunctionNotCompiled", this.getName());
        }
        // The evaluator takes the client from the function's own formula service but evaluates in
        // the caller's context.
        FormulaEvaluator evaluator = new FormulaEvaluator(info, info.getFormulaService().getClient(), context);
        // Parameters and references pair by index, and the loop runs over the parameters, so
        // references needs at least as many entries.
        for (int i = 0; i < this.parameters.length; i++)
        {
            evaluator.setLocal(this.parameters[i], references[i].getFormulaValue());
        }
        return evaluator.run(info.getCode().getRoot());
    }
}
