package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CommandValidationException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formulas.FormulaInfo;

import org.apache.log4j.Logger;

/**
 * Class for creating commands to modify the text of formula and custom
 * function fields.
 * 
 */
public class ChangeFormulaTextCommand extends ReportCommand
{
  // The logging identifier.
  private static String COMMAND_NAME = "ChangeFormulaTextCommand";
  // logger for this command
  private static Logger LOG = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);

  // The id being modified.
  private final FieldReference fieldId;

  // The new text.
  private final String newText;

  // The syntax of the new text.
  private final FormulaInfo.Syntax newSyntax;

  // The new NULL Treatment.
  private final FormulaInfo.NullTreatment newNullTreatment;

  // The old text.
  private String oldText = null;
  // The old text syntax.
  private FormulaInfo.Syntax oldSyntax = null;
  // The old NULL Treatment.
  private FormulaInfo.NullTreatment oldNullTreatment = null;

  /**
   * Factory method for creating commands for modifying a ReportFormula object.
   * 
   * @param iDoc
   *          The ReportDocument with the expression to change.
   * @param formula
   *          The formula field to change.
   * @param text
   *          The new text of the formula.
   * @param syntax
   *          The formula syntax.
   * @param nullTreatment
   *          The new NULL Treatment.
   * @throws CommandValidationException
   *           Invalid parameters.
   * @return The requested command.
   */
  public static Command createChangeTextCommand(ReportDocument iDoc,
    ReportFormula formula, String text, FormulaInfo.Syntax syntax,
    FormulaInfo.NullTreatment nullTreatment)
    throws CommandValidationException
  {
    // Setup different command name first.
    COMMAND_NAME = formula == null || formula.isFormula() ? "ChangeFormulaTextCommand"
      : "ChangeCustomFunctionTextCommand";

    // Argument strings are built only when logging is enabled at this level.
    if (LOG.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      Object[] args = new Object[] { formula == null ? "formula=null" : "formula=" + formula,
        "newText=" + CommandLogger.abbreviate(text), 
        syntax == null ? "newSyntax=null" : "newSyntax=" + syntax,
        nullTreatment == null ? "newNullTreatment=null" : "newNullTreatment="+nullTreatment 
      };
      CommandLogger.logCreation(LOG, ReportCommand.LOG_LEVEL, COMMAND_NAME, null, true, iDoc, args);
    }
    // Build the command.
    Command result = buildCommand(iDoc, formula, text, syntax, nullTreatment);
    // Done
    if (LOG.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logCreation(LOG, ReportCommand.LOG_LEVEL, COMMAND_NAME, result, false, iDoc,null);
    }
    return result;
  }

  /**
   * Factory method for creating commands for modifying a CustomFunctionField
   * object.
   * 
   * @param iDoc
   *          The ReportDocument with the expression to change.
   * @param customFF
   *          The CustomFunctionField field to change.
   * @param text
   *          The new text of the formula.
   * @param syntax
   *          The formula syntax.
   * @throws CommandValidationException
   *           Invalid parameters.
   * @return The requested command.
   */
  public static Command createCustomFunctionTextCommand(
    ReportDocument iDoc, CustomFunctionField customFF, String text, FormulaInfo.Syntax syntax)
    throws CommandValidationException
  {
    if (LOG.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      Object[] args = new Object[] { 
        customFF == null ? "customFunction=null" : "customFunction=" + customFF,
        "newText=" + CommandLogger.abbreviate(text), 
        syntax == null ? "newSyntax=null" : "newSyntax=" + syntax
      };
      CommandLogger.logCreation(LOG, ReportCommand.LOG_LEVEL, COMMAND_NAME, null, true, iDoc, args);
    }
    // Custom functions always get NullTreatment.DEFAULT; no caller-supplied value exists for them.
    Command result = buildCommand(
      iDoc, customFF, text, syntax, FormulaInfo.NullTreatment.DEFAULT);
    if (LOG.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logCreation(LOG, ReportCommand.LOG_LEVEL, COMMAND_NAME, result, false, iDoc,null);
    }
    return result;
  }

  /**
   * Helper method to build the command.
   * 
   * @param iDoc
   *          The ReportDocument with the expression to change.
   * @param field
   *          The field to change.
   * @param text
   *          The new text of the formula.
   * @param syntax
   *          The formula syntax.
   * @param nullTreatment
   *          The new NULL Treatment.
   * @throws CommandValidationException
   *           Invalid parameters.
   * @return The requested command.
   */
  private static Command buildCommand(ReportDocument iDoc,
    FieldDefinition field, String text, FormulaInfo.Syntax syntax,
    FormulaInfo.NullTreatment nullTreatment)
    throws CommandValidationException
  {
    // Every argument is required, including the text. Any null throws CommandValidationException.
    if (iDoc != null && field != null && text != null && syntax != null
      && nullTreatment != null)
    {
      // The command keeps the field reference, not the field, so each redo and undo resolves the
      // current field.
      FieldReference id = field.getFieldReference();
      // A field with no reference cannot be resolved later, so it is rejected now.
      if (id == null)
      {
        throw new CommandValidationException();
      }
      ChangeFormulaTextCommand ncmd = new ChangeFormulaTextCommand(
        COMMAND_NAME, iDoc, id, text, syntax, nullTreatment);
      // Resolving once at creation makes an unresolvable reference fail here, not on first redo.
      ncmd.checkField();
      return ncmd;
    }
    throw new CommandValidationException();
  }

  /**
   * Private constructor to disallow direct instatiations of this command. Use one of the public
   * factory methods.
   **/
  private ChangeFormulaTextCommand(String name, ReportDocument iDoc,
    FieldReference fieldId, String newText, FormulaInfo.Syntax newSyntax,
    FormulaInfo.NullTreatment newNullTreatment)
  {
    super(iDoc, name);
    this.fieldId = fieldId;
    this.newText = newText;
    this.newSyntax = newSyntax;
    this.newNullTreatment = newNullTreatment;
  }

  /**
   * Checks that the field can be obtained from the FieldReference.
   * 
   * @throws CommandValidationException
   *           If the field could not be obtained from the FieldReference
   */
  public void checkField() throws CommandValidationException
  {
    try
    {
      getField();
    }
    catch (ReportModificationException e)
    {
      // The modification error is rethrown as a validation error so the factories throw only
      // CommandValidationException.
      throw new CommandValidationException(e);
    }
  }

  /** Nothing more to check before execute: the factories checked the field (checkField). */
  public void validate() throws com.dranetor.reports.common.InvalidArgumentException
  {
  }

  /**
   * Obtains the field being modified.
   * 
   * @throws ReportModificationException
   *           If unable to get the field from the FieldReference
   * @return The field.
   */
  private FieldDefinition getField()
    throws ReportModificationException
  {
    ReportDefinition rd = getReportDefinition();
    // Resolved against the field manager of the current report definition each time.
    FieldDefinition field = (FieldDefinition)
      this.fieldId.resolve(rd.getFieldManager());
    // A reference that no longer resolves throws ReportModificationException. It never returns
    // null.
    if (field == null)
    {
      throw new ReportModificationException(ReportDefinitionResources.getFactory(),
        "FailedToGetFieldFromFieldID");
    }
    return field;
  }

  /**
   * Performs the actual work of the command.
   * <p>
   * In this case, we extract the required field and then modify it.
   * 
   * @throws com.dranetor.reports.common.CrystalException
   *           Thrown if an error occurs as a result of the operation. For example, something
   *           prevents the job being performed.
   */
  protected void redo() throws CrystalException
  {
    if (LOG.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logRedo(LOG, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, true, getDocument());
    }
    //get the field
    FieldDefinition ff = this.getField();
    //store the values so that it can be undone
    this.oldText = ff.getFormulaText();
    // The old values are captured on every redo, not at creation. Undo therefore restores the
    // state just before the latest redo.
    this.oldSyntax = ff.getSyntax();
    this.oldNullTreatment = ff.getNullTreatment();
    //change the field to use the new values
    ReportDefinition rd = getReportDefinition();
    // The text, syntax and null treatment are set together in one call.
    rd.setFormulaText(ff, this.newText, this.newSyntax, ff.getEvaluationTiming());
    if (ff instanceof ReportFormula)
      ((ReportFormula) ff).setNullTreatment2(this.newNullTreatment);
    if (LOG.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logRedo(LOG, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, false, getDocument());
    }
  }

  /**
   * Undoes what this command did.
   * <p>
   * In this case, the old text, syntax and NULL treatment are set back on the field.
   * 
   * @throws com.dranetor.reports.common.CrystalException
   *           Thrown if an error occurs as a result of the operation. For example, something
   *           prevents the job being undone.
   */
  protected void undo() throws CrystalException
  {
    if (LOG.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logUndo(LOG, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, true, getDocument());
    }
    // Restore the old text.
    ReportDefinition rd = getReportDefinition();
    // Undo uses the values captured by the preceding redo and resolves the field again.
    FieldDefinition oldField = this.getField();
    rd.setFormulaText(
      oldField, this.oldText, this.oldSyntax, oldField.getEvaluationTiming());
    if (oldField instanceof ReportFormula)
      ((ReportFormula) oldField).setNullTreatment2(this.oldNullTreatment);
    // Clear the old values.
    this.oldText = null;
    // The captured values are cleared after restoring, so the next redo captures them afresh.
    this.oldSyntax = null;
    this.oldNullTreatment = null;
    if (LOG.isEnabledFor(ReportCommand.LOG_LEVEL))
    {
      CommandLogger.logUndo(LOG, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, false, getDocument());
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
}
