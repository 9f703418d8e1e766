package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.ValidationException;
import com.dranetor.reports.common.enums.LineStyle;

import java.awt.Color;

/**
 * Inserts a line from its start in one section to its end point in the end section (the same
 * section for a line that does not cross sections). Placement, naming and undo are the insert base's.
 */
public class InsertLineObjectCommand extends AbstractInsertObjectCommand
{
    private static final String commandName = "InsertLineObjectCommand";
    private final int endSectionIndex;
    private final BorderDefaults endPoint;
    private final LineStyle lineStyle;
    private final int lineWidth;
    private final Color lineColor;
    private final boolean extendToBottom;

    private InsertLineObjectCommand(ReportDocument document, ReportSection section, SizeChangeEvent position, ReportSection endSection,
            BorderDefaults endPoint, String objectName, LineStyle lineStyle, int lineWidth, Color lineColor, boolean extendToBottom)
    {
        super(document, commandName, section, position, objectName);
        this.endSectionIndex = findSectionIndex(endSection);
        this.endPoint = endPoint;
        this.lineStyle = lineStyle;
        this.lineWidth = lineWidth;
        this.lineColor = lineColor;
        this.extendToBottom = extendToBottom;
    }

    /**
     * A null document, section, position, end section or end point is rejected, and so is a name
     * another object has.
     */
    public static Command create(ReportDocument document, ReportSection section, SizeChangeEvent position, ReportSection endSection,
            BorderDefaults endPoint, String objectName, LineStyle lineStyle, int lineWidth, Color lineColor, boolean extendToBottom)
        throws InvalidArgumentException, ValidationException
    {
        if (document == null || section == null || position == null || endSection == null || endPoint == null)
            throw new InvalidArgumentException();
        InsertLineObjectCommand command = new InsertLineObjectCommand(document, section, position, endSection, endPoint, objectName,
            lineStyle == null ? LineStyle.singleLine : lineStyle, lineWidth, lineColor == null ? Color.black : lineColor, extendToBottom);
        command.validateName();
        return command;
    }

    protected ReportObject getInsertedObject() throws CrystalException
    {
        ReportSection section = getSection(this.areaIndex);
        return new LineObject(section, new BorderDefaults(this.position.left, this.position.top), getSection(this.endSectionIndex),
            this.endPoint, this.lineStyle, this.lineWidth, this.lineColor, this.extendToBottom);
    }
}
