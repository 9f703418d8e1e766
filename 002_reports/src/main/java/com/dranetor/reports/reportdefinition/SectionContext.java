package com.dranetor.reports.reportdefinition;

/**
 * The section whose objects are being read or formatted on this thread (ReportSection sets it
 * around readContent and around onBeforeFormat/onAfterFormat); objects ask it for their section
 * while it is not yet attached to them (FieldObject.loadFromStream, shouldCompileFormula).
 */
public class SectionContext
{
    private static final ThreadLocal<ReportSection> CURRENT = new ThreadLocal<ReportSection>();

    /** The section in work on this thread, or null. */
    public static ReportSection current()
    {
        return CURRENT.get();
    }

    /** Makes section the current one; returns the one it replaces (for leave). */
    static ReportSection enter(ReportSection section)
    {
        ReportSection previous = CURRENT.get();
        CURRENT.set(section);
        return previous;
    }

    /** Restores the section that was current before enter. */
    static void leave(ReportSection previous)
    {
        if(previous == null)
            CURRENT.remove();
        else
            CURRENT.set(previous);
    }
}
