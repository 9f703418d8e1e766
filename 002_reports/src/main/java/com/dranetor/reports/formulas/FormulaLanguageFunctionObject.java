package com.dranetor.reports.formulas;

/**
 * A function formulas can call, as the formula editor lists it: the syntaxes it exists in, those it
 * is shown in, and its arguments in order.
 */
public class FormulaLanguageFunctionObject extends FormulaLanguageObject
{
    private final FormulaInfo.Syntax[] syntaxes;
    private final FormulaInfo.Syntax[] visibleSyntaxes;
    private final FormulaLanguageFunctionArgumentObject[] arguments;

    public FormulaLanguageFunctionObject(String name, FormulaInfo.Syntax[] syntaxes, FormulaInfo.Syntax[] visibleSyntaxes, FormulaLanguageFunctionArgumentObject[] arguments)
    {
        super(name);
        this.syntaxes = syntaxes;
        this.visibleSyntaxes = visibleSyntaxes;
        this.arguments = arguments;
    }

    public FormulaInfo.Syntax[] getSyntaxes()
    {
        return this.syntaxes;
    }

    public FormulaInfo.Syntax[] getVisibleSyntaxes()
    {
        return this.visibleSyntaxes;
    }

    public FormulaLanguageFunctionArgumentObject[] getArgumentObjects()
    {
        return this.arguments;
    }
}
