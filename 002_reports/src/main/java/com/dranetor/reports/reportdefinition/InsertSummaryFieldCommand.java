/*
 * Checks the arguments and the object name when created, and keeps the summary's operands, the
 * font and the target section. The summary field is not made until getInsertedObject runs: it asks
 * the model's field manager for a summary on the section's layout and wraps it in a field object
 * with default properties. Execute, undo and redo each run the insert base's step first and then
 * refresh the model, so the model is refreshed after every change in either direction.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ColorScheme;
import com.dranetor.reports.common.CommandException;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.SizeChangeEvent;

import java.awt.Color;

import org.apache.log4j.Logger;

/**
 * Inserts a field object showing a summary into a section. The summary is taken over the area pair
 * of the section (the manager's summary with these operands, or a new one) when the command runs;
 * the object gets its default size at the top left of the section.
 */
public class InsertSummaryFieldCommand extends AbstractInsertObjectCommand
{
    private static String commandName = "InsertSummaryFieldCommand";
    private static Logger logger = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    private final FieldDefinition2 summarizedField;
    private final SummaryOperation operation;
    private final FieldDefinition2 secondField;
    private final int operationParameter;
    private final int percentageGroupLevel;
    private final boolean percentage;
    private final boolean acrossHierarchy;
    private final ColorScheme font;

    public static ReportCommand create(ReportDocument reportDocument, ReportSection section, FieldDefinition2 summarizedField, SummaryOperation operation,
            FieldDefinition2 secondField, int operationParameter, int percentageGroupLevel, boolean percentage, boolean acrossHierarchy, ColorScheme font, String objectName)
        throws CrystalException
    {
        // The arguments are logged before the null check, so even rejected calls are logged.
        if(logger.isEnabledFor(LOG_LEVEL))
        {
            Object logParams[] = {
                "section=" + section, "field=" + summarizedField, "operation=" + operation, "secondField=" + secondField, "parameter=" + operationParameter,
                "percentageGroupLevel=" + percentageGroupLevel, "percentage=" + percentage, "acrossHierarchy=" + acrossHierarchy, "font=" + font, "objectName=" + objectName
            };
            CommandLogger.logCreate(logger, LOG_LEVEL, commandName, null, true, reportDocument, logParams);
        }
        // Only these five are required; the second field and the object name may be null at this
        // point.
        if(reportDocument == null || section == null || summarizedField == null || operation == null || font == null)
            throw new CommandException();
        InsertSummaryFieldCommand command = new InsertSummaryFieldCommand(reportDocument, section, summarizedField, operation, secondField, operationParameter,
                percentageGroupLevel, percentage, acrossHierarchy, font, objectName);
        // A name clash throws from create, so no command is returned for that name.
        command.validateName();
        if(logger.isEnabledFor(LOG_LEVEL))
            CommandLogger.logCreate(logger, LOG_LEVEL, commandName, command, false, reportDocument, null);
        return command;
    }

    private InsertSummaryFieldCommand(ReportDocument reportDocument, ReportSection section, FieldDefinition2 summarizedField, SummaryOperation operation,
            FieldDefinition2 secondField, int operationParameter, int percentageGroupLevel, boolean percentage, boolean acrossHierarchy, ColorScheme font, String objectName)
    {
        // The position is all zeros, so nothing from the caller sets where the object goes.
        super(reportDocument, commandName, section, new SizeChangeEvent(0, 0, 0, 0), objectName);
        this.summarizedField = summarizedField;
        this.operation = operation;
        this.secondField = secondField;
        this.operationParameter = operationParameter;
        this.percentageGroupLevel = percentageGroupLevel;
        this.percentage = percentage;
        this.acrossHierarchy = acrossHierarchy;
        this.font = font;
    }

    protected ReportObject getInsertedObject()
        throws CrystalException
    {
        // A summary across the hierarchy is the descending order kind, as the field manager reads it
        // from a summary's formula form.
        ReportSection section = getSection(areaIndex);
        // This runs at insertion time, so the summary is taken over the section found at areaIndex
        // then, not at create.
        SummaryField2 summary = getModel().getFieldManager().createSummary(section.getSectionLayout(), summarizedField, operation, secondField,
                operationParameter, acrossHierarchy ? SummaryField.OrderType.DESCENDING : SummaryField.OrderType.ASCENDING, percentageGroupLevel, percentage);
        // The text colour is always black; only the font comes from the caller.
        return FieldObject.createWithProperties(section, summary, new ReportObjectProperties(true), new AdornmentProperties(true), new FieldProperties(true), font, Color.black);
    }

    protected void execute()
        throws CrystalException
    {
        super.execute();
        // The refresh comes after the base step, so it already sees the inserted object.
        getModel().refresh();
    }

    protected void undo()
        throws CrystalException
    {
        super.undo();
        // Same order on undo: the object is removed before the model is refreshed.
        getModel().refresh();
    }

    protected void redo()
        throws CrystalException
    {
        super.redo();
        getModel().refresh();
    }
}
