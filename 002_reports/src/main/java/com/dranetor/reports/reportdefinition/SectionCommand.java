package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;

/**
 * The base of the commands on one section. The section is kept as its area index and looked up
 * again when the command runs. Running calls prepareChanges, applyChanges and (on undo)
 * revertChanges, which a subclass overrides.
 */
public abstract class SectionCommand extends ReportCommand
{
    private final int sectionIndex;

    protected SectionCommand(ReportDocument document, String commandName, ReportSection section)
    {
        super(document, commandName);
        this.sectionIndex = getSectionIndex(section);
    }

    /** The section the command works on, as it is now. */
    protected ReportSection getSection()
    {
        return buildSection(sectionIndex);
    }

    /** The name the section's property snapshots are kept under. */
    protected String getPropertyName()
    {
        return getCommandName();
    }

    protected void prepare() throws CrystalException
    {
        prepareChanges();
    }

    protected void execute() throws CrystalException
    {
        applyChanges();
    }

    protected void undo() throws CrystalException
    {
        revertChanges();
    }

    protected void prepareChanges() throws CrystalException
    {
    }

    protected void applyChanges() throws CrystalException
    {
    }

    protected void revertChanges() throws CrystalException
    {
    }

    public boolean isUndoable()
    {
        return true;
    }
}
