/*
 * The create method checks its arguments and that a running total of the name exists. The execute
 * method looks the field up again, deletes it and keeps the field the report definition returns.
 * The undo method adds a field of the same name back from that kept field's summarized fields,
 * operation, parameter and conditions, then clears it. A second undo without a new execute
 * therefore fails.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ValidationException;

/**
 * Removes a running total field by name (004's RunningTotalHandler.remove); undo adds it again with
 * its summarized fields, operation and reset/evaluate conditions.
 */
public class DeleteRunningTotalCommand extends ReportCommand {
   private static final String commandName = "DeleteRunningTotalCommand";
   private final String fieldName;
   private RunningTotalField runningTotal;

   public static Command create(ReportDocument reportDocument, String fieldName) throws ValidationException {
      if (reportDocument == null || fieldName == null) {
         throw new ValidationException();
      }
      DeleteRunningTotalCommand command = new DeleteRunningTotalCommand(reportDocument, fieldName);
      if (command.getReportDefinition().getFieldManager().getRunningTotalFieldByName(fieldName) == null) {
         throw new ValidationException(ReportDefinitionResources.getFactory(), "FieldNotFound", fieldName);
      }
      return command;
   }

   private DeleteRunningTotalCommand(ReportDocument reportDocument, String fieldName) {
      super(reportDocument, commandName);
      this.fieldName = fieldName;
   }

   protected void execute() throws CrystalException {
      ReportDefinition reportDefinition = this.getReportDefinition();
      RunningTotalField field = reportDefinition.getFieldManager().getRunningTotalFieldByName(this.fieldName);
      // The name is looked up again at execute time, so a field removed since create gives the
      // same FieldNotFound error.
      if (field == null) {
         throw new ValidationException(ReportDefinitionResources.getFactory(), "FieldNotFound", this.fieldName);
      }
      // Keeps the field deleteRunningTotal returns; undo reads all its settings from it.
      this.runningTotal = reportDefinition.deleteRunningTotal(field);
   }

   public boolean isUndoable() {
      return true;
   }

   protected void undo() throws CrystalException {
      // Null means execute never stored a field or undo already ran, and the undo is refused.
      if (this.runningTotal == null) {
         throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CantUndoDueToPerformFailure");
      }
      RunningTotalField field = this.runningTotal;
      this.getReportDefinition().addRunningTotalField(this.fieldName, field.getSummarizedField(), field.getOperation(),
            field.getSecondSummarizedField(), field.getSummaryOperationParameter(),
            RunningTotalConditionProperty.fromCondition(field.getResetCondition()),
            RunningTotalConditionProperty.fromCondition(field.getEvaluateCondition()));
      // Clearing allows only one undo per execute.
      this.runningTotal = null;
   }
}
