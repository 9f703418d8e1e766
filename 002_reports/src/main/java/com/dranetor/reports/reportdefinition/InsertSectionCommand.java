/*
 * Checks the area and index when created, then keeps only the area's code and the index, so every
 * execute and undo looks the area up again through the report definition. Execute has the area's
 * section layout create the section at the index, passing whether the area is a header area, and
 * then has the definition insert it. Undo finds the area again and removes whichever section now
 * sits at the stored index.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import org.apache.log4j.Logger;

/**
 * Undoable command that adds a new, empty section to an area at an index; the sections from that
 * index on move down by one. The area is kept by its code. Undo removes the section again.
 */
public class InsertSectionCommand extends ReportCommand
{
    private static String commandName = "InsertSectionCommand";
    private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    /**
     * findArea looks the area up by this code on every run, and a code no area has makes execute
     * and undo fail with ReportModificationException.
     */
    private final AreaCode areaCode;
    private final int sectionIndex;

    /**
     * The index must lie between 0 and the area's section count (the count appends the section).
     */
    public static InsertSectionCommand create(ReportDocument document, Area area, int sectionIndex) throws InvalidArgumentException
    {
        // Logging comes before the argument check, so rejected calls are logged too, with the
        // document passed as given even if it is null.
        if (log.isEnabledFor(LOG_LEVEL))
        {
            Object[] args = { "area=" + area, "index=" + sectionIndex };
            CommandLogger.logCreate(log, LOG_LEVEL, commandName, null, true, document, args);
        }
        // An area with 2 sections accepts 0, 1 or 2, where 2 puts the new section last; 3 or -1 is
        // rejected.
        if (document == null || area == null || sectionIndex < 0 || sectionIndex > area.getSectionCount())
            throw new InvalidArgumentException();
        InsertSectionCommand command = new InsertSectionCommand(document, area.getAreaCode(), sectionIndex);
        if (log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logCreate(log, LOG_LEVEL, commandName, command, false, document, (Object[]) null);
        }
        return command;
    }

    private InsertSectionCommand(ReportDocument document, AreaCode areaCode, int sectionIndex)
    {
        super(document, commandName);
        this.areaCode = areaCode;
        this.sectionIndex = sectionIndex;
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

    protected void execute() throws CrystalException
    {
        if (log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logExecute(log, LOG_LEVEL, commandName, this, true, getDocument());
        }
        Area area = findArea();
        ReportSection section = area.getSectionLayout().createObject(area.isHeaderArea(), this.sectionIndex);
        getDefinition().insertAreaAt(section);
        if (log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logExecute(log, LOG_LEVEL, commandName, this, false, getDocument());
        }
    }

    protected void undo() throws CrystalException
    {
        // This relies on nothing having shifted the area's sections since execute put the new one
        // at this index.
        getDefinition().removeSection(findArea().getSection(this.sectionIndex), true);
    }
}
