/*
 * Renames a custom function in the report definition as an undoable command. Around the rename it
 * saves four attributes of the function, overwrites them with fixed values, and puts them back on
 * undo. create constructs the command and then calls the inherited initialize. findField and
 * renameField supply the lookup by name and the rename for custom functions. Trace logging
 * brackets creation, execution and undo whenever it is enabled.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import org.apache.log4j.Logger;

public final class ChangeCustomFunctionNameCommand extends FormulaCommandBase<FieldDefinition> {
   private static String commandName = "ChangeCustomFunctionNameCommand";
   private static Logger logger;
   private CustomFunctionField customFunction;
   private boolean savedFlagA;
   private boolean savedFlagB;
   private String savedName;
   private int savedIndex;

   /**
    * Each trace block is checked first, so the details array is built only when trace output is
    * enabled. The first call logs the request with both names; the second logs the finished
    * command.
    */
   public static Command create(ReportDocument document, String oldName, String newName) throws ReportModificationException {
      if (logger.isEnabledFor(CommandLogLevel.trace)) {
         Object[] details = new Object[]{"oldName=" + oldName, "newName=" + newName};
         CommandLogger.logCreation(logger, CommandLogLevel.trace, commandName, null, true, document, details);
      }

      ChangeCustomFunctionNameCommand command = new ChangeCustomFunctionNameCommand(document, oldName, newName);
      command.initialize();
      if (logger.isEnabledFor(CommandLogLevel.trace)) {
         CommandLogger.logCreation(logger, CommandLogLevel.trace, commandName, command, false, document, null);
      }

      return command;
   }

   private ChangeCustomFunctionNameCommand(ReportDocument document, String oldName, String newName) {
      super("CustomFunctionField", document, oldName, newName);
   }

   final FieldDefinition findField(String name) {
      return this.getReportDefinition().getFieldManager().findCustomFunction(name);
   }

   final void renameField(FieldDefinition function, String name) throws ReportModificationException {
      // customFunction is set only here, so prepareExecute and restoreState need this method to
      // have run first; until then the field is null and both would throw NullPointerException.
      this.customFunction = (CustomFunctionField)function;
      this.getReportDefinition().renameCustomFunction(this.customFunction, name);
   }

   protected final void prepareExecute() throws ReportModificationException {
      if (logger.isEnabledFor(CommandLogLevel.trace)) {
         CommandLogger.logExecution(logger, CommandLogLevel.trace, commandName, this, true, this.getReportDocument());
      }

      // The base step runs first. Then each attribute is saved before it is overwritten, so
      // savedFlagA, savedFlagB, savedName and savedIndex hold the values from before execution.
      super.prepareExecute();
      this.savedFlagA = this.customFunction.isVisible();
      this.customFunction.setVisible(true);
      this.savedFlagB = this.customFunction.isHidden();
      this.customFunction.setHidden(false);
      this.savedName = this.customFunction.getFunctionName();
      this.customFunction.setFunctionName("");
      this.savedIndex = this.customFunction.getReturnType();
      this.customFunction.setReturnType(0);
      if (logger.isEnabledFor(CommandLogLevel.trace)) {
         CommandLogger.logExecution(logger, CommandLogLevel.trace, commandName, this, false, this.getReportDocument());
      }

   }

   protected final void restoreState() throws ReportModificationException {
      if (logger.isEnabledFor(CommandLogLevel.trace)) {
         CommandLogger.logUndo(logger, CommandLogLevel.trace, commandName, this, true, this.getReportDocument());
      }

      // Mirrors prepareExecute: the base state comes back first, then the four saved values are
      // written back. For example, a function that was hidden before execution becomes hidden
      // again.
      super.restoreState();
      this.customFunction.setVisible(this.savedFlagA);
      this.customFunction.setHidden(this.savedFlagB);
      this.customFunction.setFunctionName(this.savedName);
      this.customFunction.setReturnType(this.savedIndex);
      if (logger.isEnabledFor(CommandLogLevel.trace)) {
         CommandLogger.logUndo(logger, CommandLogLevel.trace, commandName, this, false, this.getReportDocument());
      }

   }

   static {
      // Runs after commandName is initialized, because static initializers run in textual order,
      // so the logger name ends with this command's name.
      logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
   }
}
