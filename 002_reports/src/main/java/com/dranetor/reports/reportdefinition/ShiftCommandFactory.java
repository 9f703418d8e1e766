package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CrystalException;

/**
 * Builds the command that makes room for an object inserted into a section: the section grows
 * down to the object's bottom (ResizeSectionCommand). No command is needed (null) when the
 * section already reaches that far.
 */
public class ShiftCommandFactory
{
    private ShiftCommandFactory()
    {
    }

    /** The command is returned prepared (its undo knows the old height); the caller executes it. */
    public static ReportCommand createShiftCommand(ReportDocument document, ReportSection section, int bottom) throws CrystalException
    {
        if (section.getHeight() >= bottom)
            return null;
        ReportCommand command = ResizeSectionCommand.create(document, section, bottom);
        command.prepare();
        return command;
    }
}
