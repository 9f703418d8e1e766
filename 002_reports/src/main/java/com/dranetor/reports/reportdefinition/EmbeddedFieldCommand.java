package com.dranetor.reports.reportdefinition;

/**
 * The base of the commands on a field embedded in a text object.
 */
public abstract class EmbeddedFieldCommand extends ReportCommand2
{
    private final ReportAreaObject field;

    protected EmbeddedFieldCommand(ReportDocument document, String commandName, TextObject2 target, ReportAreaObject field, boolean unified)
    {
        super(document, commandName, target, unified);
        this.field = field;
    }

    /** The embedded field element the command changes. */
    protected ReportAreaObject getFieldElement()
    {
        return this.field;
    }
}
