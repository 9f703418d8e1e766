package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.ReportException;

/**
 * Moves a cross-tab (or OLAP grid) to a position in a section.
 */
public class MoveCrossTabCommand extends MoveObjectCommand
{
    /** the caller's option (MoveObjectCommand.create passes false); kept with the command, no step reads it. */
    private final boolean option;

    MoveCrossTabCommand(ReportDocument document, CrossTabBase object, ReportSection section, BorderDefaults position, boolean option)
    {
        super("MoveCrossTabCommand", document, object, section, position);
        this.option = option;
    }

    public static MoveObjectCommand create(ReportDocument document, CrossTabBase object, ReportSection section, BorderDefaults position, boolean option)
        throws ReportException
    {
        if (document == null || object == null || section == null || position == null)
        {
            throw new InvalidArgumentException();
        }
        MoveCrossTabCommand command = new MoveCrossTabCommand(document, object, section, position, option);
        command.validateTarget();
        return command;
    }
}
