/*
 * Applies a collection of section format properties to a report area, as an undoable command.
 * create checks its arguments and that the area belongs to this report definition. It then keeps
 * the area's code rather than the area itself, so findArea looks the area up again at each step.
 * execute only snapshots the area's current format into a PropertiesStore under the command name.
 * redo applies the new attributes through setSectionAttributes, undo loads the snapshot back as
 * the area's format, and release clears the snapshot. When the logger is enabled, each phase
 * writes start and end entries.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import java.util.Collection;

import org.apache.log4j.Logger;

public class SetAreaPropertiesCommand extends ReportCommand
{
    private static Logger logger;
    private static String commandName;
    /**
     * The caller's collection, held as given rather than copied, so redo sees its contents at that
     * time.
     */
    private Collection sectionAttributes = null;
    /**
     * Snapshot of the area's format taken by execute; it is null before then, so undo needs
     * execute to have run.
     */
    private PropertiesStore areaProperties;
    /**
     * Key used to find the area again, so each step works on whatever area the definition
     * currently holds for this code.
     */
    private AreaCode areaKey;

    public static Command create(final ReportDocument reportDocument, final Area area, final Collection sectionFormatProperties) throws InvalidArgumentException
    {
        if (SetAreaPropertiesCommand.logger.isEnabledFor(LOG_LEVEL))
        {
            final Object[] messageCtorArgs =
            {
                "area=" + area, "sectionAttributes=" + CommandLogger.describe(sectionFormatProperties)
            };
            CommandLogger.logCreate(SetAreaPropertiesCommand.logger, LOG_LEVEL, SetAreaPropertiesCommand.commandName, null, true, reportDocument, messageCtorArgs);
        }
        // An empty collection is rejected, not just a null one.
        if (reportDocument == null || area == null || sectionFormatProperties == null || sectionFormatProperties.size() == 0)
        {
            throw new InvalidArgumentException();
        }
        final ReportDefinition reportDefinition = reportDocument.getReportDefinition();
        // An area whose report context is not found in this definition is rejected.
        if (reportDefinition.indexOf(area.getReportContext()) == -1)
        {
            throw new InvalidArgumentException();
        }
        final AreaCode areaCode = area.getAreaCode();
        final SetAreaPropertiesCommand setAreaPropertiesCommand = new SetAreaPropertiesCommand(reportDocument, areaCode, sectionFormatProperties);
        if (SetAreaPropertiesCommand.logger.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logCreate(SetAreaPropertiesCommand.logger, LOG_LEVEL, SetAreaPropertiesCommand.commandName, setAreaPropertiesCommand, false, reportDocument, null);
        }
        return setAreaPropertiesCommand;
    }

    private SetAreaPropertiesCommand(final ReportDocument reportDocument, final AreaCode areaKey, final Collection sectionAttributes)
    {
        super(reportDocument, SetAreaPropertiesCommand.commandName);
        this.areaKey = areaKey;
        this.sectionAttributes = sectionAttributes;
    }

    protected void release()
    {
        // The snapshot is null if execute never ran.
        if (this.areaProperties != null)
        {
            this.areaProperties.clearStoredProperties();
        }
        super.release();
    }

    private Area findArea() throws ReportModificationException
    {
        // Throws ReportModificationException when no area has the code any more.
        final Area area = this.getDefinition().getAreaByCode(this.areaKey);
        if (area == null)
        {
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportObjectError");
        }
        return area;
    }

    public boolean isUndoable()
    {
        return true;
    }

    protected void execute() throws CrystalException
    {
        if (SetAreaPropertiesCommand.logger.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logExecute(SetAreaPropertiesCommand.logger, LOG_LEVEL, SetAreaPropertiesCommand.commandName, this, true, this.getDocument());
        }
        // Remember the current format so that undo can restore it
        this.areaProperties = new PropertiesStore();
        // The command name is the storage key, and undo loads with the same key.
        this.areaProperties.storeProperties(this.findArea().getFormat(), this.getCommandName());
        if (SetAreaPropertiesCommand.logger.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logExecute(SetAreaPropertiesCommand.logger, LOG_LEVEL, SetAreaPropertiesCommand.commandName, this, false, this.getDocument());
        }
    }

    protected void redo() throws CrystalException
    {
        if (SetAreaPropertiesCommand.logger.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logRedo(SetAreaPropertiesCommand.logger, LOG_LEVEL, SetAreaPropertiesCommand.commandName, this, true, this.getDocument());
        }
        this.getDefinition().setSectionAttributes(this.findArea(), this.sectionAttributes);
        if (SetAreaPropertiesCommand.logger.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logRedo(SetAreaPropertiesCommand.logger, LOG_LEVEL, SetAreaPropertiesCommand.commandName, this, false, this.getDocument());
        }
    }

    protected void undo() throws CrystalException
    {
        if (SetAreaPropertiesCommand.logger.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logUndo(SetAreaPropertiesCommand.logger, LOG_LEVEL, SetAreaPropertiesCommand.commandName, this, true, this.getDocument());
        }
        // Loads the stored format under the same key, sets it on the area, then notifies
        // listeners.
        final SectionProperties sectionFormat = (SectionProperties)this.areaProperties.loadProperties(this.getDefinition(), this.getCommandName());
        this.getDefinition().setAreaFormat(this.findArea(), sectionFormat);
        this.getDefinition().notifyChanged();
        if (SetAreaPropertiesCommand.logger.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logUndo(SetAreaPropertiesCommand.logger, LOG_LEVEL, SetAreaPropertiesCommand.commandName, this, false, this.getDocument());
        }
    }

    static
    {
        SetAreaPropertiesCommand.logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + (SetAreaPropertiesCommand.commandName = "SetAreaPropertiesCommand"));
    }
}
