/*
 * Changes the font colour of a field, text or subreport object as an undoable command, with each
 * step logged at the report trace level. createCommand checks its inputs and hands text objects to
 * ChangeTextFontColourCommand, so instances of this class only target field or subreport objects.
 * saveOriginalColour records the current colour, execute applies newColour and undo writes the
 * recorded colour back. Both execute and undo then fire an objectChanged event and mark the
 * document modified.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.reportdefinition.UndoableCommand;
import com.dranetor.reports.common.CommonUtil.Assert;
import com.dranetor.reports.reportdefinition.events.ReportObjectChange;

import java.awt.Color;

import org.apache.log4j.Logger;

public class ChangeObjectFontColourCommand extends Command {
   private static String commandName = "ChangeObjectFontColourCommand";
   /**
    * The logger name is a shared command prefix plus commandName. Every trace call below is
    * guarded by isEnabledFor, so the parameter arrays are only built when tracing is on.
    */
   private static Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
   /**
    * saveOriginalColour captures this colour and undo restores it. It stays null until
    * saveOriginalColour runs, so that call has to come before execute changes the colour and
    * before undo.
    */
   private Color originalColour;
   private Color newColour;

   public static UndoableCommand createCommand(ReportDocument reportDoc, ReportObject reportObject, Color colour, boolean shouldTraceLog) throws InvalidArgumentException {
      if (logger.isEnabledFor(ReportCommand.traceLevel)) {
         Object[] inParms = new Object[]{"reportObject=" + reportObject, "colour=" + colour};
         CommandLogger.logCreate(logger, ReportCommand.traceLevel, commandName, null, true, reportDoc, inParms);
      }

      // Any null argument fails with a plain InvalidArgumentException. An object that is not a
      // field, text or subreport object fails with the ChangableFontColourObjects resource
      // message.
      if (reportObject != null && reportDoc != null && colour != null) {
         if (!reportObject.isFieldObject() && !reportObject.isTextObject() && !reportObject.isSubreportObject()) {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "ChangableFontColourObjects");
         } else {
            UndoableCommand cmd;
            // Text objects go to their own command, so the UndoableCommand returned may not be an
            // instance of this class.
            if (reportObject.isTextObject()) {
               cmd = ChangeTextFontColourCommand.createCommand(reportDoc, (TextObject2)reportObject, colour, shouldTraceLog);
            } else {
               cmd = new ChangeObjectFontColourCommand(reportDoc, reportObject, colour, shouldTraceLog);
            }

            if (logger.isEnabledFor(ReportCommand.traceLevel)) {
               CommandLogger.logCreate(logger, ReportCommand.traceLevel, commandName, cmd, false, reportDoc, null);
            }

            return cmd;
         }
      } else {
         throw new InvalidArgumentException();
      }
   }

   /**
    * Private, so instances are only built after createCommand's checks. Only the new colour is
    * stored here, and the original is filled in later by saveOriginalColour.
    */
   private ChangeObjectFontColourCommand(ReportDocument reportDoc, ReportObject reportObject, Color colour, boolean shouldTraceLog) {
      super(reportDoc, commandName, reportObject, shouldTraceLog);
      this.newColour = colour;
   }

   void release() throws CrystalException {
   }

   void saveOriginalColour() throws CrystalException {
      if (logger.isEnabledFor(ReportCommand.traceLevel)) {
         CommandLogger.logInitialize(logger, ReportCommand.traceLevel, commandName, this, true, this.getReportDocument());
      }

      ReportObject reportObject = this.getReportObject();
      // This holds because createCommand sends text objects elsewhere and rejects every other
      // kind.
      Assert.isTrue(reportObject.isFieldObject() || reportObject.isSubreportObject());
      this.originalColour = reportObject.getFontColourProperties().getColour();
      if (logger.isEnabledFor(ReportCommand.traceLevel)) {
         CommandLogger.logInitialize(logger, ReportCommand.traceLevel, commandName, this, false, this.getReportDocument());
      }

   }

   protected void execute() throws CrystalException {
      if (logger.isEnabledFor(ReportCommand.traceLevel)) {
         CommandLogger.logExecute(logger, ReportCommand.traceLevel, commandName, this, true, this.getReportDocument());
      }

      ReportObject reportObject = this.getReportObject();
      if (reportObject.isFieldObject()) {
         ((FieldObject)reportObject).setColor(this.newColour);
      } else if (reportObject.isSubreportObject()) {
         ((FieldObject)reportObject).setColor(this.newColour);
      } else {
         Assert.isTrue(false);
      }

      // After each execute, and likewise after undo, listeners are told the object changed and the
      // document is flagged as modified.
      this.getReportDocument().fireChange(ChangeEvent.objectChanged, new ReportObjectChange(reportObject));
      this.getReportDocument().setModified(true);
      if (logger.isEnabledFor(ReportCommand.traceLevel)) {
         CommandLogger.logExecute(logger, ReportCommand.traceLevel, commandName, this, false, this.getReportDocument());
      }

   }

   protected void undo() throws CrystalException {
      if (logger.isEnabledFor(ReportCommand.traceLevel)) {
         CommandLogger.logUndo(logger, ReportCommand.traceLevel, commandName, this, true, this.getReportDocument());
      }

      ReportObject reportObject = this.getReportObject();
      if (reportObject.isFieldObject()) {
         ((FieldObject)reportObject).setColor(this.originalColour);
      } else if (reportObject.isSubreportObject()) {
         ((FieldObject)reportObject).setColor(this.originalColour);
      } else {
         Assert.isTrue(false);
      }

      this.getReportDocument().fireChange(ChangeEvent.objectChanged, new ReportObjectChange(reportObject));
      this.getReportDocument().setModified(true);
      if (logger.isEnabledFor(ReportCommand.traceLevel)) {
         CommandLogger.logUndo(logger, ReportCommand.traceLevel, commandName, this, false, this.getReportDocument());
      }

   }
}
