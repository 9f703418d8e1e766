package com.dranetor.reports.reportdefinition;

import org.apache.log4j.Logger;

/**
 * This is a command to change the name of a running total field.
 */
public class ChangeRunningTotalNameCommand extends FormulaCommandBase<FieldDefinition2>
{
    private static String commandName = "ChangeRunningTotalNameCommand";
    private static Logger log = Logger.getLogger(
            "com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    /**
     * Creates a command to change the name of a running total; the rename is checked before the
     * command is returned.
     */
    public static Command create(ReportDocument rd, String oldName, String newName)
            throws ReportModificationException
    {
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            Object[] args = { "oldName=" + oldName, "newName=" + newName };
            CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, commandName, null, true, rd, args);
        }
        ChangeRunningTotalNameCommand command = new ChangeRunningTotalNameCommand(rd, oldName, newName);
        command.validate();
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, commandName, command, false, rd, null);
        }
        return command;
    }

    private ChangeRunningTotalNameCommand(ReportDocument rd, String oldName, String newName)
    {
        super("RunningTotal", rd, oldName, newName);
    }

    final FieldDefinition2 findField(String name)
    {
        return getReportDefinition().getFieldManager().findRunningTotal(name);
    }

    final void renameField(FieldDefinition2 fd, String newName)
    {
        getReportDefinition().renameRunningTotal((RunningTotalField) fd, newName);
    }
}
