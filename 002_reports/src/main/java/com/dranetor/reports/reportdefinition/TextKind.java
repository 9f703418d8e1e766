package com.dranetor.reports.reportdefinition;

/**
 * Which text of a summary or group area is asked for: the base, display or raw summary text; the
 * long, abbreviated or group description; the title, alternative title or description of an area.
 */
public enum TextKind
{
    BASE, DISPLAY, RAW, LONG, ABBREVIATED, GROUP, title, altTitle, description;

    /** The kind's code within its family of three (0, 1 or 2), which the description switches test. */
    public int getCode()
    {
        return ordinal() % 3;
    }

    public int value()
    {
        return ordinal() % 3;
    }
}
