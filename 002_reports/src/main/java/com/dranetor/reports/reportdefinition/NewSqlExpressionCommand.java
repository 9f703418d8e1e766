/*
 * Creates an undoable command that adds a named SQL expression to the report model. create checks
 * the arguments, builds the command and refuses a name the model's format properties already hold.
 * execute adds the name and text, and undo removes the expression by that name. Each step logs
 * before and after itself when the shared log level is enabled.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import org.apache.log4j.Logger;

public class NewSqlExpressionCommand extends ReportCommand
{
  private static String commandName = "NewSQLExpressionCommand";
  private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
  private final String name;
  private final String text;
  
  /**
   * The raw arguments are logged before validation, so even a rejected call is recorded. A null
   * source document or name throws, while a null text is let through.
   */
  public static NewSqlExpressionCommand create(ReportDocument sourceDocument, String name, String text)
    throws InvalidArgumentException
  {
    Object[] args;
    if(log.isEnabledFor(logLevel)) {
      args = new Object[] { "name=" + name, "text=" + CommandLogger.describeText(text) };
      CommandLogger.logCreate(log, logLevel, commandName, (ReportCommand)null, true, sourceDocument, args);
    }
    if ((sourceDocument == null) || (name == null)) 
        throw new InvalidArgumentException();
    NewSqlExpressionCommand formulaCommand = new NewSqlExpressionCommand(sourceDocument, name, text);
    // The duplicate check runs at creation against the model as it is then, so a second expression
    // with the same name is refused before anything executes.
    formulaCommand.checkNameNotDuplicate();
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logCreate(log, logLevel, commandName, formulaCommand, false, sourceDocument, (Object[]) null);
    }
    return formulaCommand;
  }
  
  private NewSqlExpressionCommand(ReportDocument sourceDocument, String name, String text)
  {
    super(sourceDocument, commandName); //$NON-NLS-1$
    this.name = name;
    this.text = text;
  }
  
  public void checkNameNotDuplicate() 
    throws InvalidArgumentException
  {
    // A non-null lookup result means the name is taken; the resource key selects the message and
    // the name is passed as its argument.
    if (getModel().getFormatProperties().findSqlExpression(name) != null)
        throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "SQLExpressionFieldNameIsDuplicate", name); //$NON-NLS-1$
  }
  
  protected void execute()
    throws CrystalException
  {
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logExecute(log, logLevel, commandName, (ReportCommand)null, true, getLogContext());
    }
    getModel().addSqlExpression(name, text);
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logExecute(log, logLevel, commandName, this, false, getLogContext());
    }
  }

  public boolean isUndoable()
  {
    return true;
  }
  
  protected void undo()
    throws CrystalException
  {
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logUndo(log, logLevel, commandName, (ReportCommand)null, true, getLogContext());
    }
    // Undo removes by name alone, relying on the name having been unique when create checked it.
    getModel().removeSqlExpression(name);
    if(log.isEnabledFor(logLevel)) {
      CommandLogger.logUndo(log, logLevel, commandName, this, false, getLogContext());
    }
  }
  
}
