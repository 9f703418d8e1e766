/*
 * Records a page-margin change on a report document as an undoable command. create checks the
 * document and margins and is the only caller of the private constructor. saveOldMargins copies
 * the model's current margins and auto-update flag into this command, applyNewMargins writes the
 * new pair, and restoreOldMargins writes the copied pair back. restoreOldMargins therefore needs
 * saveOldMargins to have run first, because the old fields start as null and false. Each step is
 * logged at entry and exit, but only when the logger is enabled for ReportCommand.LOG_LEVEL.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.PageMargins;

import org.apache.log4j.Logger;

public class SetPageMarginCommand extends ReportCommand
{

    private static final String pageMarginCommandName = "SetPageMarginCommand";
    /**
     * The logger name is the ReportCommand logger name plus a dot and the command name, so in
     * log4j it is a child of that logger and inherits its level and appenders.
     */
    private static Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + pageMarginCommandName);
    private PageMargins newMargins;
    private PageMargins oldMargins;
    /**
     * The auto-update-margins flag that is applied together with newMargins.
     */
    private boolean autoUpdate;
    /**
     * Holds the model's flag as it was before this command, so that undo restores the flag as well
     * as the margins.
     */
    private boolean oldAutoUpdate;

    /**
     * Private, so create's null and negative checks cannot be bypassed by callers outside the
     * class.
     */
    private SetPageMarginCommand(ReportDocument reportDocument, PageMargins newMargins, boolean autoUpdate)
    {
        super(reportDocument, pageMarginCommandName);
        this.newMargins = newMargins;
        this.autoUpdate = autoUpdate;
    }

    public static Command create(ReportDocument reportDocument, PageMargins newMargins, boolean autoUpdate)
        throws InvalidArgumentException
    {
        // The call is logged before validation, so rejected calls are also logged; null margins
        // are written as "null" so that toString is never called on null.
        if (logger.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            Object args[] = {
                "margins_=" + (newMargins == null ? "null" : CommandLogger.formatValue(newMargins.toString())), "autoUpdate_=" + autoUpdate
            };
            CommandLogger.logCreate(logger, ReportCommand.LOG_LEVEL, pageMarginCommandName, null, true, reportDocument, args);
        }
        if (reportDocument == null || newMargins == null)
        {
            throw new InvalidArgumentException();
        }
        // Negative margins are rejected.
        if (newMargins.getLeft() < 0 || newMargins.getRight() < 0 || newMargins.getTop() < 0 || newMargins.getBottom() < 0)
        {
            // Zero is allowed on every side; for example a top of -1 throws here before any
            // command object exists.
            throw new InvalidArgumentException();
        }
        SetPageMarginCommand setPageMarginCommand = new SetPageMarginCommand(reportDocument, newMargins, autoUpdate);
        if (logger.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            // The second logCreate passes the finished command and false, marking the end of
            // creation.
            CommandLogger.logCreate(logger, ReportCommand.LOG_LEVEL, pageMarginCommandName, setPageMarginCommand, false, reportDocument, null);
        }
        return setPageMarginCommand;
    }

    public boolean isUndoable()
    {
        // Always undoable; the margins and flag saved by saveOldMargins are what restoreOldMargins
        // puts back.
        return true;
    }

    // Remembers the current margins so that they can be restored on undo.
    protected void saveOldMargins()
        throws CrystalException
    {
        if (logger.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            CommandLogger.logPrepare(logger, ReportCommand.LOG_LEVEL, pageMarginCommandName, this, true, getReportDocument());
        }
        ReportDefinition reportModel = getReportModel();
        // Both values are read from the model before applyNewMargins overwrites them.
        oldMargins = reportModel.getPageMargins();
        oldAutoUpdate = reportModel.isAutoUpdateMargins();
        if (logger.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            CommandLogger.logPrepare(logger, ReportCommand.LOG_LEVEL, pageMarginCommandName, this, false, getReportDocument());
        }
    }

    protected void applyNewMargins()
        throws CrystalException
    {
        if (logger.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            CommandLogger.logExecute(logger, ReportCommand.LOG_LEVEL, pageMarginCommandName, this, true, getReportDocument());
        }
        ReportDefinition reportModel = getReportModel();
        reportModel.setPageMargins(newMargins);
        // The flag is written after the margins, and undo keeps the same order.
        reportModel.setAutoUpdateMargins(autoUpdate);
        if (logger.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            CommandLogger.logExecute(logger, ReportCommand.LOG_LEVEL, pageMarginCommandName, this, false, getReportDocument());
        }
    }

    protected void restoreOldMargins()
        throws CrystalException
    {
        if (logger.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            CommandLogger.logUndo(logger, ReportCommand.LOG_LEVEL, pageMarginCommandName, this, true, getReportDocument());
        }
        ReportDefinition reportModel = getReportModel();
        // oldMargins is still null if saveOldMargins never ran on this command.
        reportModel.setPageMargins(oldMargins);
        reportModel.setAutoUpdateMargins(oldAutoUpdate);
        if (logger.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            CommandLogger.logUndo(logger, ReportCommand.LOG_LEVEL, pageMarginCommandName, this, false, getReportDocument());
        }
    }
}
