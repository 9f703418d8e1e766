package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.ReportException;

/**
 * Moves a line or box: its start to a position in one section (as MoveObjectCommand does) and its
 * end to a position in the end section.
 */
public class MoveDrawingObjectCommand extends MoveObjectCommand
{
    private final int endSectionIndex;
    private final BorderDefaults endPosition;
    private int initialEndSectionIndex = -1;
    private BorderDefaults initialEndPosition;

    MoveDrawingObjectCommand(ReportDocument document, BorderedReportObject object, ReportSection section, BorderDefaults position,
        ReportSection endSection, BorderDefaults endPosition)
    {
        super("MoveDrawingObjectCommand", document, object, section, position);
        this.endSectionIndex = endSection == null ? -1 : findSectionIndex(endSection);
        this.endPosition = endPosition;
    }

    public static MoveObjectCommand createMoveCommand(ReportDocument document, BorderedReportObject object, ReportSection section,
        BorderDefaults position, ReportSection endSection, BorderDefaults endPosition) throws ReportException
    {
        MoveDrawingObjectCommand command = new MoveDrawingObjectCommand(document, object, section, position, endSection, endPosition);
        command.validateTarget();
        return command;
    }

    protected void prepare() throws CrystalException
    {
        super.prepare();
        BorderedReportObject target = (BorderedReportObject) getTarget();
        initialEndSectionIndex = target.getArea() == null ? -1 : findSectionIndex(target.getArea());
        initialEndPosition = target.getPosition2();
    }

    protected void apply() throws CrystalException
    {
        super.apply();
        // The target's locator is the one from before the move; the moved object is found by the
        // locator the move saved.
        if (endSectionIndex >= 0 && endPosition != null)
            setEnd((BorderedReportObject) resolveObject(savedState), endSectionIndex, endPosition);
    }

    protected void undo() throws CrystalException
    {
        super.undo();
        if (initialEndSectionIndex >= 0 && initialEndPosition != null)
            setEnd((BorderedReportObject) getTarget(), initialEndSectionIndex, initialEndPosition);
    }

    private void setEnd(BorderedReportObject object, int sectionIndex, BorderDefaults position)
    {
        object.setArea(sectionAt(sectionIndex));
        object.setPosition2(position);
    }
}
