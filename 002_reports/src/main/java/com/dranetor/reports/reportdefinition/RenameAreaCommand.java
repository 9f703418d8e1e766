/*
 * Renames a report area in three steps run by the command framework: create checks its inputs,
 * prepare records the area's current name, and execute and undo each look the area up by code,
 * write the new or old name and mark the document modified.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import org.apache.log4j.Logger;

/**
 * Undoable command that gives an area a new name. The area is kept by its code and looked up again
 * on every execute and undo; undo puts the old name back.
 */
public class RenameAreaCommand extends ReportCommand
{
    private static String commandName = "RenameAreaCommand";
    private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    private final AreaCode areaCode;
    private final String newName;
    /**
     * Set only by prepare, so undo restores whatever name the area had when prepare ran; it stays
     * null until then.
     */
    private String oldName;

    /**
     * A null document, area code or name is rejected, and so is a code no area of the report has.
     */
    public static RenameAreaCommand create(ReportDocument document, AreaCode areaCode, String name) throws InvalidArgumentException
    {
        // The arguments are logged before any check, so a call rejected below still leaves a log
        // line.
        if (log.isEnabledFor(LOG_LEVEL))
        {
            Object[] args = { "areaCode=" + areaCode, "name=" + name };
            CommandLogger.logCreate(log, LOG_LEVEL, commandName, null, true, document, args);
        }
        if (document == null || areaCode == null || name == null)
            throw new InvalidArgumentException();
        // This checks the code once, at creation; findArea repeats the lookup at every later step
        // and fails there with a ReportObjectError if no area has the code then.
        if (document.getReportDefinition().getAreaByCode(areaCode) == null)
            throw new InvalidArgumentException();
        RenameAreaCommand command = new RenameAreaCommand(document, areaCode, name);
        if (log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logCreate(log, LOG_LEVEL, commandName, command, false, document, (Object[]) null);
        }
        return command;
    }

    private RenameAreaCommand(ReportDocument document, AreaCode areaCode, String name)
    {
        super(document, commandName);
        this.areaCode = areaCode;
        this.newName = name;
    }

    private Area findArea() throws ReportModificationException
    {
        Area area = getDefinition().getAreaByCode(this.areaCode);
        if (area == null)
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportObjectError");
        return area;
    }

    public boolean isUndoable()
    {
        return true;
    }

    protected void prepare() throws CrystalException
    {
        this.oldName = findArea().getName();
    }

    protected void execute() throws CrystalException
    {
        if (log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logExecute(log, LOG_LEVEL, commandName, this, true, getDocument());
        }
        findArea().setName(this.newName);
        // Both execute and undo set the document's modified flag, so undoing a rename still leaves
        // the document marked as changed.
        getDocument().setModified(true);
        if (log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logExecute(log, LOG_LEVEL, commandName, this, false, getDocument());
        }
    }

    protected void undo() throws CrystalException
    {
        findArea().setName(this.oldName);
        getDocument().setModified(true);
    }
}
