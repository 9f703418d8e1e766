/*
 * Builds and runs an undoable command that puts a field object for one field definition into a
 * report section, optionally with a text heading. The static factories check every argument and
 * refuse BLOB fields before the constructor runs. The constructor fixes the heading alignment from
 * the field's value type. execute, undo and redo each wrap the inherited step with a model
 * refresh, a running-total notification for running-total fields, and the same step on the heading
 * command. That heading command exists only after an execute that asked for a heading. When the
 * logger's level is enabled, each factory and step is bracketed by start and end log entries.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeEvent;
import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.enums.AlignmentType;
import com.dranetor.reports.common.value.ValueType;

import java.awt.Color;

import org.apache.log4j.Logger;

public class InsertFieldObjectCommand extends AbstractInsertObjectCommand
{

    /**
     * Passes an empty string as the object name to createFieldNamed, which does all the argument
     * checks.
     */
    public static ReportCommand createField(ReportDocument reportDocument, FieldDefinition2 fieldDefinition, ColorScheme logFontInfo, ReportSection reportSection, SizeChangeEvent sizeChangeEvent, boolean needInsertTitle, Color fontColor)
        throws com.dranetor.reports.common.ReportException
    {
        if(logger.isEnabledFor(LOG_LEVEL))
        {
            Object logParams[] = {
                "fieldDef=" + fieldDefinition, "logFont=" + logFontInfo, "section=" + reportSection, "contentRect=" + sizeChangeEvent, "needInsertTitle=" + needInsertTitle, 
                "fontColor=" + fontColor
            };
            CommandLogger.logCreate(logger, LOG_LEVEL, commandName, null, true, reportDocument, logParams);
        }
        ReportCommand createdObj = createFieldNamed(reportDocument, fieldDefinition, logFontInfo, reportSection, sizeChangeEvent, needInsertTitle, fontColor, "");
        if(logger.isEnabledFor(LOG_LEVEL))
            CommandLogger.logCreate(logger, LOG_LEVEL, commandName, createdObj, false, reportDocument, null);
        return createdObj;
    }

    public static ReportCommand createFieldNamed(ReportDocument reportDocument, FieldDefinition2 fieldDefinition, ColorScheme logFont, ReportSection reportSection, 
            SizeChangeEvent sizeChangeEvent, boolean needInsertTitle, Color fontColor, String objectName)
        throws com.dranetor.reports.common.ReportException
    {
        if(logger.isEnabledFor(LOG_LEVEL))
        {
            Object logParams[] = {
                "fieldDef=" + fieldDefinition, "logFont=" + logFont, "section=" + reportSection, "contentRect=" + sizeChangeEvent, "needInsertTitle=" + needInsertTitle, 
                "fontColor=" + fontColor, "objectName=" + objectName
            };
            CommandLogger.logCreate(logger, LOG_LEVEL, commandName, null, true, reportDocument, logParams);
        }
        // Every argument except needInsertTitle and objectName must be non-null. A missing one
        // gives a CommandException with no message.
        if(reportDocument == null || fieldDefinition == null || reportSection == null || sizeChangeEvent == null)
            throw new CommandException();
        if(logFont == null || fontColor == null)
            throw new CommandException();
        // A field whose getValue is BLOB is refused with the InsertObjectHasCustomCreateCommand
        // message before any command is built.
        if(fieldDefinition.getValue() == ValueType.BLOB)
            throw new CommandException(ReportDefinitionResources.getFactory(), "InsertObjectHasCustomCreateCommand", "BlobField");
        InsertFieldObjectCommand insertFieldObjectCommand = new InsertFieldObjectCommand(reportDocument, fieldDefinition, logFont, reportSection, sizeChangeEvent, needInsertTitle, fontColor, objectName);
        // The name is validated on the finished command, after the constructor has handed the
        // section and name to the superclass.
        insertFieldObjectCommand.validateName();
        if(logger.isEnabledFor(LOG_LEVEL))
            CommandLogger.logCreate(logger, LOG_LEVEL, commandName, insertFieldObjectCommand, false, reportDocument, null);
        return insertFieldObjectCommand;
    }

    protected FieldDefinition2 getFieldDef()
    {
        return fieldDef;
    }

    InsertFieldObjectCommand(ReportDocument reportDocument, FieldDefinition2 fieldDef, ColorScheme logFont, ReportSection reportSection, SizeChangeEvent sizeChangeEvent, boolean needInsertTitle, 
            Color fontColor, String objectName)
    {
        super(reportDocument, commandName, reportSection, sizeChangeEvent, objectName);
        this.fieldDef = fieldDef;
        this.logFont = logFont;
        this.needInsertTitle = needInsertTitle;
        this.fontColor = fontColor;
        // Numeric fields get a right-aligned heading and all others a left-aligned one. The choice
        // is fixed here and read only by insertTitle.
        titleAlignment = fieldDef.getValueType().isNumeric() ? AlignmentType.RIGHT : AlignmentType.LEFT;
    }

    protected ReportObject getInsertedObject()
        throws CrystalException
    {
        // The section comes from the inherited areaIndex. The three property sets are made new on
        // each call, so no two inserted objects share them.
        ReportSection reportSection = getSection(areaIndex);
        ReportObjectProperties objectProperties = new ReportObjectProperties(true);
        FieldProperties fieldProperties = new FieldProperties(true);
        AdornmentProperties adornmentProperties = new AdornmentProperties(true);
        return FieldObject.createWithProperties(reportSection, fieldDef, objectProperties, adornmentProperties, fieldProperties, logFont, fontColor);
    }

    private void insertTitle()
        throws CommandException
    {
        ReportDefinition reportModel = getModel();
        // The heading goes in the last primary section of the pair from getPageAreaPair when
        // isPageHeaderAvailable holds, and otherwise of the pair from getReportAreaPair.
        SectionLayout sectionLayout = reportModel.isPageHeaderAvailable() ? reportModel.getPageAreaPair() : reportModel.getReportAreaPair();
        ReportSection reportSection = sectionLayout.getPrimaryObject(sectionLayout.getPrimaryCount() - 1);
        String fieldName = fieldDef.getAltNameOrName();
        int iFontHeight = reportModel.getDefaultFont(3).getFontMetrics().getHeight();
        // The heading box reuses the inserted object's left and right and runs from 0 to the
        // height of getDefaultFont(3). For example, left 100, right 900 and font height 14 give
        // (100, 0, 900, 14).
        SizeChangeEvent sizeChangeEvent = new SizeChangeEvent(position.left, 0, position.right, iFontHeight);
        ReportObject reportObject = resolveObject(insertedRef);
        // The heading is named after the inserted object plus Heading, so Field1 yields
        // Field1Heading. The object's own name is also passed to createText.
        String objectName = reportObject.getName() + "Heading";
        titleObject = InsertTextCommand.createText(getDocument(), reportSection, reportObject.getName(), sizeChangeEvent, fieldName, titleAlignment, objectName);
    }

    protected void execute()
        throws CrystalException
    {
        if(logger.isEnabledFor(LOG_LEVEL))
            CommandLogger.logExecute(logger, LOG_LEVEL, commandName, this, true, getDocument());
        // The inherited insert runs before insertTitle, which resolves insertedRef to take the new
        // object's name.
        super.execute();
        getModel().refresh();
        ReportDocument reportDocument = getDocument();
        // Only running-total fields raise RUNNING_TOTAL_ADDED on the document. undo raises
        // RUNNING_TOTAL_REMOVED and redo raises ADDED again.
        if(fieldDef instanceof RunningTotalField)
            reportDocument.onReportChange(ChangeEvent.RUNNING_TOTAL_ADDED, null);
        if(needInsertTitle)
        {
            // A new heading command is built on each execute and driven here through its own
            // prepare and then execute.
            insertTitle();
            titleObject.prepare();
            titleObject.execute();
        }
        if(logger.isEnabledFor(LOG_LEVEL))
            CommandLogger.logExecute(logger, LOG_LEVEL, commandName, this, false, getDocument());
    }

    protected void undo()
        throws CrystalException
    {
        if(logger.isEnabledFor(LOG_LEVEL))
            CommandLogger.logUndo(logger, LOG_LEVEL, commandName, this, true, getDocument());
        super.undo();
        getModel().refresh();
        ReportDocument reportDocument = getDocument();
        if(fieldDef instanceof RunningTotalField)
            reportDocument.onReportChange(ChangeEvent.RUNNING_TOTAL_REMOVED, null);
        // titleObject is set only by an execute that inserted a heading, so otherwise undo and
        // redo skip it. In both, the heading is handled after the field itself.
        if(titleObject != null)
            titleObject.undo();
        if(logger.isEnabledFor(LOG_LEVEL))
            CommandLogger.logUndo(logger, LOG_LEVEL, commandName, this, false, getDocument());
    }

    protected void redo()
        throws CrystalException
    {
        if(logger.isEnabledFor(LOG_LEVEL))
            CommandLogger.logRedo(logger, LOG_LEVEL, commandName, this, true, getDocument());
        super.redo();
        getModel().refresh();
        ReportDocument reportDocument = getDocument();
        if(fieldDef instanceof RunningTotalField)
            reportDocument.onReportChange(ChangeEvent.RUNNING_TOTAL_ADDED, null);
        if(titleObject != null)
            titleObject.redo();
        if(logger.isEnabledFor(LOG_LEVEL))
            CommandLogger.logRedo(logger, LOG_LEVEL, commandName, this, false, getDocument());
    }

    private FieldDefinition2 fieldDef;
    /**
     * Labels the log entries and names this command's logger.
     */
    private static String commandName = "InsertFieldObjectCommand";
    private static Logger logger;
    private ColorScheme logFont;
    private Color fontColor;
    private ReportCommand titleObject;
    private AlignmentType titleAlignment;
    private boolean needInsertTitle;

    static 
    {
        // log4j names loggers hierarchically, so this per-command logger under the ReportCommand
        // category can have its level set for this command alone.
        logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    }
}
