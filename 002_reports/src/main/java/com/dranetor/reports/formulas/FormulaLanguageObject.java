package com.dranetor.reports.formulas;

/**
 * A named part of the formula language as the formula editor lists it: a keyword, and the base of
 * functions and their arguments.
 */
public class FormulaLanguageObject
{
    private final String name;

    public FormulaLanguageObject(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return this.name;
    }
}
