/*
 * Removes a formula field from the report definition as an undoable command, refusing when
 * anything depends on it. create checks the arguments and runs verifyDeletable before returning
 * the command. execute takes the formula out and keeps it, and undo puts it back by name from the
 * kept text, syntax and null treatment.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.ValidationException;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class DeleteFormulaCommand extends ReportCommand {
   private static String commandName = "DeleteFormulaCommand";
   private static Logger log;
   private final String formulaName;
   /**
    * Formula removed by execute; null before execute and after undo, which undo uses to detect
    * that there is nothing to restore.
    */
   private ReportFormula formulaField;

   public static Command create(ReportDocument reportDocument, String formulaName) throws ValidationException {
      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         Object[] args = new Object[]{"name=" + formulaName};
         CommandLogger.logCommand(log, ReportCommand.LOG_LEVEL, commandName, null, true, reportDocument, args);
      }

      // Either null argument fails with a ValidationException carrying no message key.
      if (reportDocument == null || formulaName == null) {
         throw new ValidationException();
      } else {
         DeleteFormulaCommand command = new DeleteFormulaCommand(reportDocument, formulaName);
         // Validation happens here, so an unknown or in-use formula never yields a command.
         command.verifyDeletable();
         if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
            CommandLogger.logCommand(log, ReportCommand.LOG_LEVEL, commandName, command, false, reportDocument, null);
         }

         return command;
      }
   }

   private DeleteFormulaCommand(ReportDocument reportDocument, String formulaName) {
      super(reportDocument, commandName);
      this.formulaName = formulaName;
   }

   public void verifyDeletable() throws ValidationException {
      ReportDefinition reportDefinition = this.getReportDefinition();
      FieldManager fieldManager = (FieldManager)reportDefinition.getFieldManager();
      ReportFormula formulaField = fieldManager.getFormulaFieldByName(this.formulaName);
      if (formulaField == null) {
         throw new ValidationException(ReportDefinitionResources.getFactory(), "FormulaFieldDoesNotExist", this.formulaName);
      } else {
         // The set holds just this formula; collectDependencies reports what uses it.
         Set reachableFields = new HashSet();
         reachableFields.add(formulaField);
         Set dependencies = reportDefinition.collectDependencies(reachableFields);
         // Deletable only with no dependencies and no internal use; either one raises
         // FieldIsInUseError.
         if (dependencies.size() <= 0 && !fieldManager.isUsedInternally(formulaField)) {
            return;
         } else {
            throw new ValidationException(ReportDefinitionResources.getFactory(), "FieldIsInUseError", formulaField.getName());
         }
      }
   }

   protected void execute() throws CrystalException {
      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logExecute(log, ReportCommand.LOG_LEVEL, commandName, this, true, this.getReportDocument());
      }

      ReportDefinition reportDefinition = this.getReportDefinition();
      // takeFormula removes the formula from the definition and returns it, kept for undo.
      this.formulaField = reportDefinition.takeFormula(this.formulaName);
      Assert.check(this.formulaField != null);
      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logExecute(log, ReportCommand.LOG_LEVEL, commandName, this, false, this.getReportDocument());
      }

   }

   public boolean isUndoable() {
      return true;
   }

   protected void undo() throws CrystalException {
      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logCommand(log, ReportCommand.LOG_LEVEL, commandName, this, true, this.getReportDocument());
      }

      if (this.formulaField != null) {
         ReportDefinition reportDefinition = this.getReportDefinition();
         // Rebuilds the formula from its name, text, syntax and null treatment, the only values
         // passed back.
         reportDefinition.restoreFormula(this.formulaName, this.formulaField.getText(), this.formulaField.getSyntax2(), this.formulaField.getNullTreatment());
         // Cleared so a second undo without a new execute fails below.
         this.formulaField = null;
         if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
            CommandLogger.logCommand(log, ReportCommand.LOG_LEVEL, commandName, this, false, this.getReportDocument());
         }

      } else {
         // Reached when execute stored no formula or undo already ran.
         throw new ReportModificationException(ReportDefinitionResources.getFactory(), "CantUndoDueToPerformFailure");
      }
   }

   static {
      // Category is the shared ReportCommand prefix plus this command's name.
      log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
   }
}
