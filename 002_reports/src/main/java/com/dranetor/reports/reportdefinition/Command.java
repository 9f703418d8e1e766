package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;

/**
 * The base of all editing commands on a report document. A command is built by its create method,
 * prepared, executed, and then undone/redone by the document's command history.
 */
public abstract class Command implements UndoableCommand
{
    private ReportDocument document;
    private final String commandName;
    private ReportObject reportObject;
    private final boolean unified;

    protected Command(ReportDocument document, String commandName)
    {
        this(document, commandName, null, true);
    }

    /**
     * A command on one report object; unified commands take part in the document's undo history.
     */
    protected Command(ReportDocument document, String commandName, ReportObject reportObject, boolean unified)
    {
        this.document = document;
        this.commandName = commandName;
        this.reportObject = reportObject;
        this.unified = unified;
    }

    public String getCommandName()
    {
        return commandName;
    }

    public String getName()
    {
        return commandName;
    }

    public ReportDocument getReportDocument()
    {
        return document;
    }

    public ReportDocument getContext()
    {
        return document;
    }

    public ReportDefinition getDefinition()
    {
        return document == null ? null : document.getReportDefinition();
    }

    public ReportObject getReportObject()
    {
        return reportObject;
    }

    protected void setReportObject(ReportObject reportObject)
    {
        this.reportObject = reportObject;
    }

    public boolean isUnified()
    {
        return unified;
    }

    /** The index of a section among the report's areas; -1 for none. */
    protected int getSectionIndex(ReportSection section)
    {
        if (section == null)
            return -1;
        return getDefinition().indexOfArea(section);
    }

    /** The section at an index got from getSectionIndex; null for -1. */
    protected ReportSection buildSection(int sectionIndex)
    {
        if (sectionIndex < 0)
            return null;
        return getDefinition().getArea(sectionIndex);
    }

    /** Checks, before execute, that the command can run. */
    public void validate() throws CrystalException
    {
    }

    protected void prepare() throws CrystalException
    {
    }

    /**
     * Commands name the step that makes their change execute, redo, apply or perform; each of
     * these runs the next until one a command overrides is reached (redo is applying the change
     * again). A command that overrides none of them has no change: running it fails.
     */
    private boolean runningDefault = false;

    protected void execute() throws CrystalException
    {
        if (runningDefault)
            throw new UnsupportedOperationException(commandName + " makes no change");
        runningDefault = true;
        try
        {
            redo();
        }
        finally
        {
            runningDefault = false;
        }
    }

    protected void redo() throws CrystalException
    {
        apply();
    }

    protected void apply() throws CrystalException
    {
        perform();
    }

    protected void perform() throws CrystalException
    {
        execute();
    }

    protected void undo() throws CrystalException
    {
    }

    public boolean isUndoable()
    {
        return false;
    }

    public boolean canUndo()
    {
        return isUndoable();
    }

    public String toString()
    {
        return commandName;
    }
}
