package com.dranetor.reports.formulas;

/**
 * Which functions the formula editor asks for: those of a name (any letter case), existing in a
 * syntax and shown in a syntax. A field left null does not filter.
 */
public class FormulaLanguageFunctionFilter
{
    public String name;
    public FormulaInfo.Syntax syntax;
    public FormulaInfo.Syntax visibleSyntax;

    boolean accepts(FormulaLanguageFunctionObject function)
    {
        return (this.name == null || this.name.equalsIgnoreCase(function.getName()))
            && (this.syntax == null || contains(function.getSyntaxes(), this.syntax))
            && (this.visibleSyntax == null || contains(function.getVisibleSyntaxes(), this.visibleSyntax));
    }

    private static boolean contains(FormulaInfo.Syntax[] syntaxes, FormulaInfo.Syntax syntax)
    {
        for (int i = 0; i < syntaxes.length; i++)
        {
            if (syntaxes[i] == syntax)
            {
                return true;
            }
        }
        return false;
    }
}
