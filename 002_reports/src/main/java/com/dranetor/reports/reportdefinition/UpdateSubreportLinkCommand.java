package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CommandValidationException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.formulas.FormulaInfo;

/**
 * A command that links an existing subreport parameter to other fields: the main report field
 * that gives the parameter its value and (optionally) the subreport field the subreport selects
 * on. The subreport's selection condition on the old field is rewritten for the new one.
 */
public class UpdateSubreportLinkCommand extends SubreportLinkCommand
{
  /**
   * @param doc The parent report
   * @param parameter The linked parameter of the subreport
   * @param mainReportField The main report field the link takes its value from
   * @param subreportField The subreport field to select on, or null
   * @param subreportDoc The subreport
   * @throws CommandValidationException A null argument, or the parameter has no link.
   */
  public static Command create(ReportDocument doc, ParameterFieldDefinition parameter, FieldDefinition2 mainReportField,
    FieldDefinition2 subreportField, ReportDocument subreportDoc)
    throws CommandValidationException
  {
    if (doc == null || parameter == null || mainReportField == null || subreportDoc == null)
    {
      throw new CommandValidationException();
    }
    UpdateSubreportLinkCommand cmd = new UpdateSubreportLinkCommand(doc, parameter.getName(), mainReportField, subreportField, subreportDoc);
    cmd.validate();
    return cmd;
  }

  private UpdateSubreportLinkCommand(ReportDocument owner, String pfName, FieldDefinition2 mainReportField,
    FieldDefinition2 subreportField, ReportDocument subreportDoc)
  {
    super(owner, "UpdateSubreportLinkCommand", pfName, mainReportField, subreportField, subreportDoc);
  }

  /**
   * The base checks, and the link of the parameter must exist.
   */
  public void validate() throws CommandValidationException
  {
    super.validate();
    SubreportLinkCommand.LinkValidator.validateLink(owner.getReportDefinition(), getSubreportObject().getFormulas(), parameterName);
  }

  /**
   * Builds the change of the subreport's selection formula when the subreport field changes.
   */
  protected void initNodes() throws CrystalException
  {
    validate();
    SubreportLinkState link = getSubreportObject().getFormulas().lookupLinkState(getParameterField().getId());
    FieldDefinition2 oldField = link == null ? null : link.getSecondaryField();
    FieldDefinition2 newField = subreportField == null ? null : getSubreportFields().findField(subreportField);
    if (oldField != newField)
    {
      FieldDefinition2 formulaField = newField != null ? newField : oldField;
      ReportDefinition rd = owner.getReportDefinition();
      ReportFormula rf = formulaField.isRecordLevel() ? rd.getRecordSelectionFormula() : rd.getGroupSelectionFormula();
      String text;
      if (oldField == null)
        text = buildFormulaTextWithField(rf, newField);
      else if (newField == null)
        text = buildFormulaText(rf, oldField);
      else
        text = buildFormulaTextWithNode(rf, oldField, newField);
      if (!text.equals(rf.getFormulaText()))
      {
        this.nestedCommand = (ChangeFormulaTextCommand) ChangeFormulaTextCommand.createChangeTextCommand(owner, rf, text,
          FormulaInfo.Syntax.crystalSyntax, rf.getNullTreatment());
      }
    }
    super.initNodes();
  }
}
