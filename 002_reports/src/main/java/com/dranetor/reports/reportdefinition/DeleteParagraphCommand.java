/*
 * Removes one paragraph from a text object's formatted text as a command. The index is checked
 * when the command is created and checked again when it runs. When the removed paragraph was
 * bulleted, the remaining paragraphs are renumbered.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;

import org.apache.log4j.Logger;

public class DeleteParagraphCommand extends ReportCommand2 {
   private static String commandName = "DeleteParagraphCommand";
   private static Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
   /**
    * Position of the paragraph to remove. paragraphChecker checks it against the target text
    * object.
    */
   private int paragraphIndex;

   public static Command createCommand(ReportDocument reportDoc, TextObject2 textObj, int paragraphIndex, boolean shouldTraceLog) throws CrystalException {
      if (logger.isEnabledFor(ReportCommand.traceLevel)) {
         Object[] inParms = new Object[]{"textObj=" + textObj, "index=" + paragraphIndex};
         CommandLogger.logCreate(logger, ReportCommand.traceLevel, commandName, null, true, reportDoc, inParms);
      }

      if (reportDoc != null && textObj != null) {
         DeleteParagraphCommand cmd = new DeleteParagraphCommand(reportDoc, textObj, paragraphIndex, shouldTraceLog);
         // Checks the index straight away, so an index the checker rejects makes createCommand
         // fail instead of returning a command that cannot run.
         cmd.prepare();
         if (logger.isEnabledFor(ReportCommand.traceLevel)) {
            CommandLogger.logCreate(logger, ReportCommand.traceLevel, commandName, cmd, false, reportDoc, null);
         }

         return cmd;
      } else {
         throw new InvalidArgumentException();
      }
   }

   private DeleteParagraphCommand(ReportDocument reportDoc, TextObject2 textObj, int paragraphIndex, boolean shouldTraceLog) {
      super(reportDoc, commandName, textObj, shouldTraceLog);
      this.paragraphIndex = paragraphIndex;
   }

   public void prepare() throws InvalidArgumentException {
      super.prepare();
      ReportCommand2.paragraphChecker.checkParagraphIndex(this.paragraphIndex, (TextObject2)this.getReportObject());
   }

   protected void execute() throws CrystalException {
      if (logger.isEnabledFor(ReportCommand.traceLevel)) {
         CommandLogger.logExecute(logger, ReportCommand.traceLevel, commandName, this, true, this.getReportDocument());
      }

      // Checks the index again against the paragraphs as they are now, since they may have changed
      // after the command was created.
      this.prepare();
      TextObject2 textObj = (TextObject2)this.getReportObject();
      FormattedText formattedText = textObj.getParagraphs();
      // The bullet flag is read before removal because the paragraph can no longer be reached
      // afterwards. Removing a paragraph without a bullet leaves numbering untouched.
      boolean wasBulleted = formattedText.getParagraph(this.paragraphIndex).isBulleted();
      formattedText.removeParagraphAt(this.paragraphIndex);
      if (wasBulleted) {
         this.getOwner().renumberParagraphs();
      }

      if (logger.isEnabledFor(ReportCommand.traceLevel)) {
         CommandLogger.logExecute(logger, ReportCommand.traceLevel, commandName, this, false, this.getReportDocument());
      }

   }

   /** The paragraphs of the target text object (the owner of the paragraph removed). */
   private FormattedText getOwner() {
      return ((TextObject2)this.getReportObject()).getParagraphs();
   }
}
