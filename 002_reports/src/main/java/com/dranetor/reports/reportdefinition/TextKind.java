package com.dranetor.reports.reportdefinition;

/**
 * Which text of a summary or group area is asked for: the base, display or raw summary text; the
 * long, abbreviated or group description; the title, alternative title or description of an area.
 */
public enum TextKind
{
    // Each family switches on codes 0 to 2; a group header and footer text of the same kind gets the
    // same pair formatter (long/title: display text, abbreviated/alternative: formula, group/description: sort direction).
    BASE(0), DISPLAY(1), RAW(2), LONG(0), ABBREVIATED(1), GROUP(2), title(1), altTitle(2), description(0);

    private final int code;

    TextKind(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    public int value()
    {
        return code;
    }
}
