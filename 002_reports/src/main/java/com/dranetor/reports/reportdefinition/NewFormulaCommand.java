package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CommandValidationException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.formulas.FormulaInfo;

import org.apache.log4j.Logger;

/**
 * A command for creating a new formula field.
 * 
 */
public class NewFormulaCommand extends ReportCommand
{
  // The logging identifier.
  private static String COMMAND_NAME = "NewFormulaCommand";
  // logger for this command
  private static Logger LOG = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);

  // The name of the new field.
  private final String fieldName;

  // The text of the new formula.
  private final String text;

  // The syntax of the new formula.
  private final FormulaInfo.Syntax syntax;

  // The NULL Treatment.
  private final FormulaInfo.NullTreatment nullTreatment;

  /**
   * Creates a command for adding a new formula field.
   * 
   * @param iDoc
   *          The ReportDocument this new formula will be added to.
   * @param name
   *          The name of the new formula.
   * @param text
   *          The text of the new formula.
   * @param syntax
   *          The formula syntax.
   * @param nullTreatment
   *          The NULL Treatment.
   * @throws CommandValidationException
   *           Invalid parameters.
   * @return The requested command.
   */
  public static Command createNewFormulaCommand(ReportDocument iDoc, String name,
    String text, FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment)
    throws CommandValidationException
  {
    if (LOG.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      Object[] args = new Object[] { name == null ? "name=null" : "name=" + name, "text="
        + CommandLogger.abbreviate(text), 
        syntax == null ? "syntax=null" : "syntax="+syntax,
        nullTreatment == null ? "nullTreatment=null" : "nullTreatment="+nullTreatment };
      CommandLogger.logCreation(LOG, ReportCommand.LOG_LEVEL, COMMAND_NAME, null, true, iDoc, args);
    }
    // Text may be null. The name, syntax and null treatment are required, and missing ones end in
    // CommandValidationException.
    if (iDoc != null && name != null && syntax != null && nullTreatment != null)
    {
      NewFormulaCommand ncmd = new NewFormulaCommand(iDoc, name, text, syntax, nullTreatment);
      // A duplicate name is rejected when the command is created, not when it executes.
      ncmd.checkNameUnique();
      if (LOG.isEnabledFor(ReportCommand.LOG_LEVEL))
      {
        CommandLogger.logCreation(LOG, ReportCommand.LOG_LEVEL, COMMAND_NAME, ncmd, false, iDoc,null);
      }
      return ncmd;
    }
    throw new CommandValidationException();
  }

  /**
   * Private constructor for this class. The constructor is private to force the use of the
   * createNewFormulaCommand method to create new instances.
   * 
   * @param iDoc
   *          The ReportDocument this new formula will be added to.
   * @param fieldName
   *          The name of the new formula.
   * @param text
   *          The text of the new formula.
   * @param syntax
   *          The formula syntax.
   * @param nullTreatment
   *          The NULL Treatment.
   */
  private NewFormulaCommand(ReportDocument iDoc, String fieldName, String text,
    FormulaInfo.Syntax syntax, FormulaInfo.NullTreatment nullTreatment)
  {
    super(iDoc, COMMAND_NAME);
    this.fieldName = fieldName;
    this.text = text;
    this.syntax = syntax;
    this.nullTreatment = nullTreatment;
  }

  /**
   * Checks that the name of the new formula is not already in use.
   * 
   * @throws CommandValidationException
   *           If the name is not unique.
   */
  public void checkNameUnique() throws CommandValidationException
  {
    // Check the name is not already being used by another field.
    ReportDefinition rd = getReportDefinition();
    // Uniqueness is checked only against formula fields, looked up by name through the field
    // manager.
    if (rd.getFieldManager().getFormulaFieldByName(fieldName) != null)
    {
      throw new CommandValidationException(ReportDefinitionResources.getFactory(), "FormulaFieldNameIsDuplicate", fieldName);
    }
  }

  /**
   * Performs the actual work of the command.
   * <p>
   * In this case, we perform the work of adding the formula field.
   * 
   * @throws CrystalException
   *           If an error occurs as a result of the operation. For example, something prevents the
   *           job being performed.
   */
  protected void redo() throws CrystalException
  {
    if (LOG.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logRedo(LOG, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, true, getDocument());
    }
    ReportDefinition rd = getReportDefinition();
    // Adds the formula under the name checked at creation time.
    rd.addFormula(fieldName, text, syntax, FormulaInfo.EvaluationTiming.DEFAULT).setOptions(nullTreatment);
    if (LOG.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logRedo(LOG, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, false, getDocument());
    }
  }

  /**
   * Tells whether the command can be undone.
   * 
   * @return true, since this command can be undone.
   */
  public boolean isUndoable()
  {
    return true;
  }

  /**
   * Undo step of this command.
   * <p>
   * In this case, the formula field is looked up and, if found, checked to still have the
   * text, syntax and NULL treatment this command gave it.
   * 
   * @throws com.dranetor.reports.common.CrystalException
   *           Thrown if an error occurs as a result of the operation. For example, something prevents the
   *           job being undone.
   */
  protected void undo() throws CrystalException
  {
    if (LOG.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logUndo(LOG, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, true, getDocument());
    }
    // Find the formula.
    ReportDefinition rd = getReportDefinition();
    // The formula is looked up by the same name redo used to add it.
    ReportFormula field = rd.getFormula(fieldName);
    // Verify content has not changed; a missing formula is accepted.
    Assert.isTrue(field == null || (text == null ? field.getFormulaText() == null : text.equals(field.getFormulaText())) && syntax == field.getSyntax()
      && nullTreatment == field.getNullTreatment());
    if (LOG.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logUndo(LOG, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, false, getDocument());
    }
  }

}
