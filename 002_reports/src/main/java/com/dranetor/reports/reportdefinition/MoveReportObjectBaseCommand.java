/*
 * Moves a ReportObjectBase to a point in a section, leaving the move itself to MoveObjectCommand
 * under its own command name. create runs validateTarget before returning the command, so the
 * target check happens when the command is made, not when it executes.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.ReportException;

/**
 * Moves an analysis object (a ReportObjectBase) to a position in a section.
 */
public class MoveReportObjectBaseCommand extends MoveObjectCommand
{
    MoveReportObjectBaseCommand(ReportDocument document, ReportObjectBase object, ReportSection section, BorderDefaults position)
    {
        super("MoveReportObjectBaseCommand", document, object, section, position);
    }

    public static MoveObjectCommand create(ReportDocument document, ReportObjectBase object, ReportSection section, BorderDefaults position)
        throws ReportException
    {
        MoveReportObjectBaseCommand command = new MoveReportObjectBaseCommand(document, object, section, position);
        command.validateTarget();
        return command;
    }
}
