/*
 * Command that applies a font, colour and character spacing to the range startPos to endPos of a
 * report text object. createCommand checks its arguments and the range and builds the command,
 * whose constructor turns the font description into FontColourProperties through the report
 * definition's font manager. execute applies that formatting, reports an OBJECT_CHANGED event to
 * the document and marks it modified. Creation and execution are logged at COMMAND_LEVEL when that
 * level is enabled.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.FontSpec;
import com.dranetor.reports.common.FontManager;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.reportdefinition.events.ObjectChangedData;

import java.awt.Color;

import org.apache.log4j.Logger;

public class TextSelectionFontColourCommand extends ReportCommand2 {
   /**
    * Set in the static block together with the logger, whose name is the ReportCommand logger name
    * followed by this command name.
    */
   private static String commandName;
   private static Logger log;
   /**
    * Resolved once in the constructor and reused on every execute.
    */
   private FontColourProperties formatting;
   private int characterSpacing;
   private int startPos;
   private int endPos;

   /**
    * Logs the arguments first, then rejects a null document or text object with
    * InvalidArgumentException; RangeValidator checks the range before the command is built.
    */
   public static Command createCommand(ReportDocument document, TextObject2 textObject, FontSpec fontDescription, Color fontColour, int characterSpacing, int startPos, int endPos, boolean undoable) throws CrystalException {
      if (log.isEnabledFor(ReportCommand.COMMAND_LEVEL)) {
         Object[] details = new Object[]{new StringBuffer().append("textObject=").append(textObject).toString(), new StringBuffer().append("fontDescription=").append(fontDescription).toString(), new StringBuffer().append("fontColour=").append(fontColour).toString(), new StringBuffer().append("characterSpacing=").append(characterSpacing).toString(), new StringBuffer().append("startPos=").append(startPos).toString(), new StringBuffer().append("endPos=").append(endPos).toString()};
         CommandLogger.logCreate(log, ReportCommand.COMMAND_LEVEL, commandName, null, true, document, details);
      }

      if (document != null && textObject != null) {
         ReportCommand2.RangeValidator.validate(startPos, endPos);
         TextSelectionFontColourCommand command = new TextSelectionFontColourCommand(document, textObject, fontDescription, fontColour, characterSpacing, startPos, endPos, undoable);
         if (log.isEnabledFor(ReportCommand.COMMAND_LEVEL)) {
            CommandLogger.logCreate(log, ReportCommand.COMMAND_LEVEL, commandName, command, false, document, null);
         }

         return command;
      } else {
         throw new InvalidArgumentException();
      }
   }

   private TextSelectionFontColourCommand(ReportDocument document, TextObject2 textObject, FontSpec fontDescription, Color fontColour, int characterSpacing, int startPos, int endPos, boolean undoable) {
      super(document, commandName, textObject, undoable);
      // Without a font description a default FontColourProperties is used, taking fontColour only
      // when it is not null; with one, the font is looked up through the font manager and paired
      // with fontColour as given.
      if (fontDescription == null) {
         this.formatting = new FontColourProperties(document.getReportDefinition().getFontManager());
         if (fontColour != null) {
            this.formatting.setColour(fontColour);
         }
      } else {
         FontManager fontManager = document.getReportDefinition().getFontManager();
         this.formatting = new FontColourProperties(fontManager, fontManager.getFont(fontDescription), fontColour);
      }

      this.characterSpacing = characterSpacing;
      this.startPos = startPos;
      this.endPos = endPos;
   }

   protected void execute() throws CrystalException {
      if (log.isEnabledFor(ReportCommand.COMMAND_LEVEL)) {
         CommandLogger.logExecute(log, ReportCommand.COMMAND_LEVEL, commandName, this, true, this.getDocument());
      }

      TextObject2 textObject = this.getTarget();
      // The change event and modified flag follow the edit, so listeners are notified only after
      // the new formatting is in place.
      textObject.applyFormatRange(this.formatting, this.characterSpacing, this.startPos, this.endPos);
      this.getDocument().onReportChange(ChangeEvent.OBJECT_CHANGED, new ObjectChangedData(textObject));
      this.getDocument().setModified(true);
      if (log.isEnabledFor(ReportCommand.COMMAND_LEVEL)) {
         CommandLogger.logExecute(log, ReportCommand.COMMAND_LEVEL, commandName, this, false, this.getDocument());
      }

   }

   static {
      commandName = "ChangeTextSelectionFontColourCommand";
      log = Logger.getLogger(new StringBuffer().append("com.dranetor.reports.reportdefinition.ReportCommand.").append(commandName).toString());
   }
}
