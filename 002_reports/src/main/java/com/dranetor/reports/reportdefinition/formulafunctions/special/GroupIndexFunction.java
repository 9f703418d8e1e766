package com.dranetor.reports.reportdefinition.formulafunctions.special;

/**
 * The index of the current instance of the group given (the section answers it).
 */
public abstract class GroupIndexFunction extends SpecialFunction
{
    private final int group;

    protected GroupIndexFunction(int group)
    {
        this.group = group;
    }

    /** The group whose index is asked. */
    public int getGroup()
    {
        return group;
    }
}
