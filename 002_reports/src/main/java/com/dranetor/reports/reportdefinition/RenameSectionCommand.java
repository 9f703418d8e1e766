/*
 * Renames a report section: create checks its inputs and that the code names a section, prepare
 * records the current name, and execute and undo both go through applyName, which looks the
 * section up by code, sets the name, registers it with the report definition and marks the
 * document modified.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import org.apache.log4j.Logger;

/**
 * Undoable command that gives a section a new name. The section is kept by its code and looked up
 * again on every execute and undo; undo puts the old name back.
 */
public class RenameSectionCommand extends ReportCommand
{
    private static String commandName = "RenameSectionCommand";
    private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    private final SectionCode sectionCode;
    private final String newName;
    /**
     * Filled by prepare; undo writes back the name the section had when prepare ran.
     */
    private String oldName;

    /**
     * A null document, section code or name is rejected, and so is a code no section of the report
     * has.
     */
    public static RenameSectionCommand create(ReportDocument document, SectionCode sectionCode, String name) throws InvalidArgumentException
    {
        if (log.isEnabledFor(LOG_LEVEL))
        {
            Object[] args = { "sectionCode=" + sectionCode, "name=" + name };
            CommandLogger.logCreate(log, LOG_LEVEL, commandName, null, true, document, args);
        }
        if (document == null || sectionCode == null || name == null)
            throw new InvalidArgumentException();
        // The code is checked here at creation and again by findSection on every later step.
        if (document.getReportDefinition().getSectionByCode(sectionCode) == null)
            throw new InvalidArgumentException();
        RenameSectionCommand command = new RenameSectionCommand(document, sectionCode, name);
        if (log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logCreate(log, LOG_LEVEL, commandName, command, false, document, (Object[]) null);
        }
        return command;
    }

    private RenameSectionCommand(ReportDocument document, SectionCode sectionCode, String name)
    {
        super(document, commandName);
        this.sectionCode = sectionCode;
        this.newName = name;
    }

    /**
     * Looked up by code each time, so execute and undo act on whatever section carries that code
     * then; if none does, this throws a ReportObjectError.
     */
    private ReportSection findSection() throws ReportModificationException
    {
        ReportSection section = getDefinition().getSectionByCode(this.sectionCode);
        if (section == null)
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportObjectError");
        return section;
    }

    public boolean isUndoable()
    {
        return true;
    }

    protected void prepare() throws CrystalException
    {
        this.oldName = findSection().getName();
    }

    protected void execute() throws CrystalException
    {
        if (log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logExecute(log, LOG_LEVEL, commandName, this, true, getDocument());
        }
        applyName(this.newName);
        if (log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logExecute(log, LOG_LEVEL, commandName, this, false, getDocument());
        }
    }

    protected void undo() throws CrystalException
    {
        applyName(this.oldName);
    }

    /**
     * Shared by execute and undo so both take identical steps: the name, including the restored
     * old one, is set on the section, then passed to registerSectionName, then the document is
     * flagged modified.
     */
    private void applyName(String name) throws ReportModificationException
    {
        findSection().setName(name);
        getDefinition().registerSectionName(name);
        getDocument().setModified(true);
    }
}
