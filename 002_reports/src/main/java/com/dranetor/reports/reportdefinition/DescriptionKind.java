package com.dranetor.reports.reportdefinition;

/**
 * Which description of a group area pair is built (SectionLayout.GroupAreaPair switches on the
 * code): 1 the default description (the group field's formula form), 2 the description (its display
 * text). Code 0 is the group field's base name.
 */
public enum DescriptionKind
{
    DEFAULT_DESCRIPTION(1),
    DESCRIPTION(2);

    private final int value;

    DescriptionKind(int value)
    {
        this.value = value;
    }

    public int value()
    {
        return value;
    }
}
