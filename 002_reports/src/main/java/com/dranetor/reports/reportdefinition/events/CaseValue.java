package com.dranetor.reports.reportdefinition.events;

/**
 * The old width of a field whose format changed, sent with the FORMAT_CHANGED event.
 */
public class CaseValue
{
    public final int oldWidth;

    public CaseValue(int oldWidth)
    {
        this.oldWidth = oldWidth;
    }
}
