package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;

import org.apache.log4j.Logger;

/**
 * Command that changes the name of a formula field.
 * 
 */
public class ChangeFormulaNameCommand extends FormulaCommandBase<FieldDefinition2>
{
  private static String COMMAND_NAME = "ChangeFormulaNameCommand";
  // logger for this command
  private static Logger LOG = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);

  /**
   * Create a ChangeFormulaNameCommand with the old name and the new name
   * 
   * @param reportDocument
   * @param oldName
   * @param newName
   * @return ChangeFormulaNameCommand
   * @throws ReportModificationException
   */
  public static Command createChangeNameCommand(ReportDocument reportDocument, String oldName, String newName)
    throws ReportModificationException
  {
    // The argument strings are built only when logging is enabled at this level.
    if (LOG.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      Object[] args = new Object[] { oldName == null ? "oldName=null" : "oldName=" + oldName,
        newName == null ? "newName=null" : "newName=" + newName };
      CommandLogger.logCreation(LOG, ReportCommand.LOG_LEVEL, COMMAND_NAME, null, true, reportDocument, args);
    }
    ChangeFormulaNameCommand command = new ChangeFormulaNameCommand(reportDocument, oldName, newName);
    // Validation runs before the command is returned. An invalid rename therefore throws
    // ReportModificationException from this factory, not later when the command executes.
    command.validateRename(); // throws ReportModificationException
    if (LOG.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logCreation(LOG, ReportCommand.LOG_LEVEL, COMMAND_NAME, command, false, reportDocument,null);
    }
    return command;
  }

  /**
   * Constructor is private. A public constructor is provided via the "create"
   * method.
   * 
   * @param document
   * @param oldName
   * @param newName
   */
  private ChangeFormulaNameCommand(ReportDocument document, String oldName, String newName)
  {
    super("Formula", document, oldName, newName);
  }

  final FieldDefinition2 findField(String name)
  {
    return getReportDefinition().getFieldManager().getFormulaFieldByName(name);
  }

  final void renameField(FieldDefinition2 field, String name) throws ReportModificationException
  {
    // The field must be a ReportFormula; any other FieldDefinition2 kind throws ClassCastException
    // here.
    getReportDefinition().setFormulaName((ReportFormula) field, name);
  }

}
