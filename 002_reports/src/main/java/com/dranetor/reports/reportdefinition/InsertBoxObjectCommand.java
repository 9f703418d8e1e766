package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.SizeChangeEvent;
import com.dranetor.reports.common.ValidationException;
import com.dranetor.reports.common.enums.LineStyle;

import java.awt.Color;

/**
 * Inserts a box from its top-left corner in one section to its bottom-right corner in the end
 * section, with its border, fill colour and drop shadow. Placement, naming and undo are the
 * insert base's.
 */
public class InsertBoxObjectCommand extends AbstractInsertObjectCommand
{
    private static final String commandName = "InsertBoxObjectCommand";
    private final int endSectionIndex;
    private final BorderDefaults endPoint;
    private final boolean rounded;
    private final LineStyle lineStyle;
    private final int lineWidth;
    private final Color lineColor;
    private final Color fillColor;
    private final boolean dropShadow;
    private final boolean extendToBottom;

    private InsertBoxObjectCommand(ReportDocument document, ReportSection section, SizeChangeEvent position, ReportSection endSection,
            BorderDefaults endPoint, boolean rounded, String objectName, LineStyle lineStyle, int lineWidth, Color lineColor,
            Color fillColor, boolean dropShadow, boolean extendToBottom)
    {
        super(document, commandName, section, position, objectName);
        this.endSectionIndex = findSectionIndex(endSection);
        this.endPoint = endPoint;
        this.rounded = rounded;
        this.lineStyle = lineStyle;
        this.lineWidth = lineWidth;
        this.lineColor = lineColor;
        this.fillColor = fillColor;
        this.dropShadow = dropShadow;
        this.extendToBottom = extendToBottom;
    }

    /**
     * A null document, section, position, end section or end point is rejected, and so is a name
     * another object has. A null fill colour leaves the box unfilled.
     */
    public static Command create(ReportDocument document, ReportSection section, SizeChangeEvent position, ReportSection endSection,
            BorderDefaults endPoint, boolean rounded, String objectName, LineStyle lineStyle, int lineWidth, Color lineColor,
            Color fillColor, boolean dropShadow, boolean extendToBottom)
        throws InvalidArgumentException, ValidationException
    {
        if (document == null || section == null || position == null || endSection == null || endPoint == null)
            throw new InvalidArgumentException();
        InsertBoxObjectCommand command = new InsertBoxObjectCommand(document, section, position, endSection, endPoint, rounded, objectName,
            lineStyle == null ? LineStyle.singleLine : lineStyle, lineWidth, lineColor == null ? Color.black : lineColor, fillColor,
            dropShadow, extendToBottom);
        command.validateName();
        return command;
    }

    protected ReportObject getInsertedObject() throws CrystalException
    {
        ReportSection section = getSection(this.areaIndex);
        return new BoxElement(section, new BorderDefaults(this.position.left, this.position.top), getSection(this.endSectionIndex),
            this.endPoint, this.lineStyle, this.lineWidth, this.lineColor, this.fillColor, this.dropShadow, this.rounded,
            this.extendToBottom);
    }
}
