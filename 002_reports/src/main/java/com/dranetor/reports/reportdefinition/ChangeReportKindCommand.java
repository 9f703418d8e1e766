package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.enums.PageLayoutKind;

/**
 * Changes the kind of the report (its page layout: standard or in columns); undo puts the old
 * kind back. SetMultiColumnInfoCommand runs it to switch a standard report to columns.
 */
public class ChangeReportKindCommand extends ReportCommand
{
    private static final String commandName = "ChangeReportKindCommand";

    private final PageLayoutKind newKind;
    private PageLayoutKind oldKind;

    private ChangeReportKindCommand(ReportDocument document, PageLayoutKind newKind)
    {
        super(document, commandName);
        this.newKind = newKind;
    }

    public static ReportCommand create(ReportDocument document, PageLayoutKind kind)
    {
        return new ChangeReportKindCommand(document, kind);
    }

    protected void execute() throws CrystalException
    {
        ReportDefinition definition = getDefinition();
        this.oldKind = definition.getOutputType();
        applyKind(this.newKind);
    }

    protected void undo() throws CrystalException
    {
        applyKind(this.oldKind);
    }

    private void applyKind(PageLayoutKind kind)
    {
        getDefinition().setOutputType(kind);
        getReportDocument().setModified(true);
    }

    public boolean isUndoable()
    {
        return true;
    }
}
