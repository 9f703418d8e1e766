package com.dranetor.reports.reportdefinition.formulafunctions.special;

/**
 * The last position on the current page of the group level given (the section answers it).
 */
public abstract class PagePositionFunction extends SpecialFunction
{
    private final int level;

    protected PagePositionFunction(int level)
    {
        this.level = level;
    }

    /** The group level whose last position on the page is asked. */
    public int getLevel()
    {
        return level;
    }
}
