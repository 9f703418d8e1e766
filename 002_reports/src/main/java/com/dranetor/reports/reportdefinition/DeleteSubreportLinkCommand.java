package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CommandValidationException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.formulas.FormulaInfo;

/**
 * A command for deleting a subreport link.
 * 
 */
public class DeleteSubreportLinkCommand extends SubreportLinkCommand
{
  // The subreport linking manager.
  private SubreportLinkManager subreportLinks = null;

  /**
   * This creates a new DeleteSubreportLinkCommand
   * 
   * @param doc
   *          The parent report
   * @param pfName
   *          The parameter field name
   * @param subreportDoc
   *          The subreport
   * @throws CommandValidationException
   *           Invalid ReportDocument object.
   * @return A new command for deleting a subreport link.
   */
  public static Command createDeleteLinkCommand(ReportDocument doc, String pfName, ReportDocument subreportDoc)
    throws CommandValidationException
  {
    // Any null argument is rejected before a command is built.
    if (doc == null || pfName == null || subreportDoc == null)
    {
      throw new CommandValidationException();
    }
    DeleteSubreportLinkCommand cmd = new DeleteSubreportLinkCommand(doc, pfName, subreportDoc);
    // Validating at creation makes an invalid link fail here, not when the command first executes.
    cmd.validate();
    return cmd;
  }

  /**
   * Constructor is private. This is because we want to verify that the
   * parameters are valid as part of the creation.
   */
  private DeleteSubreportLinkCommand(ReportDocument owner, String pfName, ReportDocument subreportDoc)
  {
    super(owner, "DeleteSubreportLinkCommand", pfName, null, null, subreportDoc);
  }

  // Releases any references to nodes in the report definition.
  protected void release()
  {
    // The field is cleared after release, so a second call does nothing for this command's own
    // manager. The superclass still releases its part every time.
    if (subreportLinks != null)
    {
      subreportLinks.releaseNodes();
      subreportLinks = null;
    }
    super.release();
  }

  /**
   * Creates a ChangeFormulaTextCommand to modify the formula that holds the
   * link to the given field.
   * 
   * @param field
   *          The linked field
   * @throws CommandValidationException
   *           on any problems.
   * @return The requested command or null if the formula remains unchanged.
   */
  private ChangeFormulaTextCommand buildTextCommand(FieldDefinition2 field)
    throws CommandValidationException
  {
    // Record-level fields are removed from the record selection formula. All others are removed
    // from the group selection formula.
    ReportDefinition rd = owner.getReportDefinition();
    Assert.isTrue(rd != null);

    // Figure out which formula field.
    ReportFormula rf = (field.isRecordLevel()) ? rd.getRecordSelectionFormula() : rd.getGroupSelectionFormula();

    // Get the new formula field text.
    String text = buildFormulaText(rf, field);

    // Modify the text if it is different than the existing text.
    if (!text.equals(rf.getFormulaText()))
    {
      // Create the ChangeFormulaTextCommand.
      return (ChangeFormulaTextCommand) ChangeFormulaTextCommand.createChangeTextCommand(owner, rf, text, FormulaInfo.Syntax.crystalSyntax,
        rf.getNullTreatment());
    }
    // A null result means the selection formula text is already right, so no nested command is
    // needed.
    return null;
  }

  /**
   * Validates that this command will succeed.
   * 
   * @throws CommandValidationException
   *           If this command will not succeed.
   */
  public void validate() throws CommandValidationException
  {
    // Verify superclass valid
    super.validate();

    // Checks the link between the parent definition and the subreport definition for this
    // parameter name.
    SubreportLinkCommand.LinkValidator.validateLink(owner.getReportDefinition(), getSubreportObject().getFormulas(), parameterName);

    // The manager exists only once initNodes has run for a discrete parameter.
    if (subreportLinks != null)
    {
      subreportLinks.verify();
    }
  }

  /**
   * Initializes the nested commands and nodes for this command.
   * 
   * @throws CrystalException
   *           If this command fails.
   */
  protected void initNodes() throws CrystalException
  {
    // Validation is repeated because the report may have changed since the command was created.
    validate();
    ParameterFieldDefinition pf = getParameterField();
    // Only discrete parameters get a link manager and a possible formula rewrite. Other parameters
    // go straight to the superclass.
    if (pf.isDiscrete())
    {
      // Initialize the subreport linking manager.
      subreportLinks = SubreportLinkManager.Factory.create(owner, parameterName);
      // Get formulas in subreport containing parameter
      FieldDefinition2 formulaField = getSubreportObject().getSubreportDefinition().getParameterFieldById(pf.getId())
        .getLinkFormula();
      // Without a link formula, no text command is built and nestedCommand is left as it was.
      if (formulaField != null)
      {
        // Create the command to convert formula text
        this.nestedCommand = buildTextCommand(formulaField);
      }
    }
    // This runs after nestedCommand is assigned above.
    super.initNodes();
  }

  /**
   * Applies the links.
   * 
   * @throws CrystalException
   *           If this command is unsuccessful.
   */
  protected void apply() throws CrystalException
  {
    // Revalidates before every redo. If the link became invalid, the command fails before any
    // change is made.
    validate();
    super.apply();
    // The subreportlink manager is used to actually apply the links.
    if (subreportLinks != null)
    {
      // The superclass redo runs first, then the link manager's redo.
      subreportLinks.initNodes();
      subreportLinks.redo();
    }
  }

  /**
   * Undoes the links.
   * 
   * @throws com.dranetor.reports.common.CrystalException
   *           On any error.
   */
  protected void undo() throws com.dranetor.reports.common.CrystalException
  {
    // Undo runs in reverse order: the link manager first, then the superclass.
    if (subreportLinks != null)
    {
      subreportLinks.undo();
    }
    super.undo();
  }

  /**
   * Reapplies the links.
   * 
   * @throws com.dranetor.reports.common.CrystalException
   *           On any error.
   */
  protected void redo() throws com.dranetor.reports.common.CrystalException
  {
    // Same order as redo: the superclass first, then the link manager.
    super.redo();
    if (subreportLinks != null)
    {
      subreportLinks.reapplyLinks();
    }
  }
}
