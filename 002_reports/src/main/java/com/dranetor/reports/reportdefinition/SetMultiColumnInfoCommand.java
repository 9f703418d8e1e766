/*
 * Replaces the report's multi-column settings as an undoable command. execute saves the old
 * settings and sets the new ones. When the output type code is 0, it also creates and runs a
 * ChangeReportKindCommand to FORM, kept as subCommand. Codes 1 and 2 need nothing more. undo
 * reverses subCommand before restoring the old settings, and redo sets the new settings before
 * replaying subCommand.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.common.enums.PageLayoutKind;

import org.apache.log4j.Logger;

public class SetMultiColumnInfoCommand extends ReportCommand
{
   private static String commandName = "SetMultiColumnInfoCommand";
   private static Logger log;
   /**
    * Settings to apply, and the ones found when execute ran.
    */
   private SectionLimits multiColumnInfo;
   private SectionLimits oldMultiColumnInfo;
   /**
    * The report-kind change made by execute, or null when none was needed.
    */
   private ReportCommand subCommand;

   /**
    * A null doc or null settings fail the assertion and throw ReportCommandException.
    */
   public static SetMultiColumnInfoCommand create(ReportDocument doc, SectionLimits multiColumnInfo) throws ReportCommandException {
      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         Object[] logArgs = new Object[]{"MultiColumnInfo=" + multiColumnInfo};
         CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, commandName, null, true, doc, logArgs);
      }

      if (doc != null && multiColumnInfo != null) {
         SetMultiColumnInfoCommand command = new SetMultiColumnInfoCommand(doc, multiColumnInfo);
         if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
            CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, commandName, command, false, doc, null);
         }

         return command;
      } else {
         Assert.check(false);
         throw new ReportCommandException();
      }
   }

   SetMultiColumnInfoCommand(ReportDocument doc, SectionLimits multiColumnInfo) {
      super(doc, commandName);
      this.multiColumnInfo = multiColumnInfo;
   }

   protected void execute() throws CrystalException {
      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logExecute(log, ReportCommand.LOG_LEVEL, commandName, this, true, this.getReportDocument());
      }

      ReportDefinition rdef = this.getDefinition();
      // Captured before any change so undo can restore it.
      this.oldMultiColumnInfo = rdef.getMultiColumnInfo();
      rdef.setMultiColumnInfo(this.multiColumnInfo);
      // Case 0 runs its sub-command and then falls into the break it shares with codes 1 and 2.
      switch (rdef.getOutputType().getCode()) {
         case 0:
            this.subCommand = ChangeReportKindCommand.create(this.getReportDocument(), PageLayoutKind.FORM);
            this.subCommand.execute();
         case 1:
         case 2:
            break;
         default:
            Assert.checkWithMessage(false, "Not handled");
      }

      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logExecute(log, ReportCommand.LOG_LEVEL, commandName, this, false, this.getReportDocument());
      }

   }

   protected void undo() throws CrystalException {
      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL, commandName, this, true, this.getReportDocument());
      }

      // The report kind is reverted before the old settings come back, the reverse of execute's
      // order.
      if (this.subCommand != null) {
         this.subCommand.undo();
      }

      this.getDefinition().setMultiColumnInfo(this.oldMultiColumnInfo);
      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL, commandName, this, false, this.getReportDocument());
      }

   }

   protected void redo() throws CrystalException {
      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logRedo(log, ReportCommand.LOG_LEVEL, commandName, this, true, this.getReportDocument());
      }

      ReportDefinition rdef = this.getDefinition();
      // Settings are set before the sub-command is replayed, matching execute's order.
      rdef.setMultiColumnInfo(this.multiColumnInfo);
      if (this.subCommand != null) {
         this.subCommand.redo();
      }

      if (log.isEnabledFor(ReportCommand.LOG_LEVEL)) {
         CommandLogger.logRedo(log, ReportCommand.LOG_LEVEL, commandName, this, false, this.getReportDocument());
      }

   }

   static {
      log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
   }
}
