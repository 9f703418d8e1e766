package com.dranetor.reports.reportdefinition;

import org.apache.log4j.Logger;

/**
 * This is a command to change the name of a Parameter Field definition.
 */
public class ChangeParameterNameCommand extends FormulaCommandBase<FieldDefinition2>
{
    private static String commandName = "ChangeParameterNameCommand";
    private static Logger log = Logger.getLogger(
            "com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    protected String oldName;
    protected String newName;

    /**
     * Creates a command to change the name of a parameter.
     * @param rd the ReportDocument for the affected parameter
     * @param oldName the current name of the parameter
     * @param newName the name to set
     */
    public static com.dranetor.reports.reportdefinition.Command create(ReportDocument rd,
            String oldName,
            String newName
            )
            throws ReportModificationException
    {
        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            Object[] args = { "oldName=" + oldName,
                            "newName=" + newName
                            };
            CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, commandName, null, true, rd, args);
        }

        ChangeParameterNameCommand helper =
                new ChangeParameterNameCommand(rd, oldName, newName);
        // validate runs before the command is returned, so a problem with the rename surfaces from
        // create.
        helper.validate();

        if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
        {
            CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, commandName, helper, false, rd, null);
        }
        return helper;
    }

    private ChangeParameterNameCommand(ReportDocument rd, String oldName, String newName)
    {
        super("Parameter", rd, oldName, newName);
    }


    final FieldDefinition2 findField(String oldName)
    {
        // The lookup goes through the report context rather than the definition itself.
        return getReportDefinition().getReadContext().findParameterField(oldName);
    }

    /**
     * fd must be a ParameterFieldDefinition, or the cast throws ClassCastException.
     */
    final void renameField(FieldDefinition2 fd, String newName)
    {
        getReportDefinition().renameParameter(
                (ParameterFieldDefinition)fd, newName);
    }

}
