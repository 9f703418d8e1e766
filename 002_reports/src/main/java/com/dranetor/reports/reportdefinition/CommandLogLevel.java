package com.dranetor.reports.reportdefinition;

import org.apache.log4j.Level;

/** The level command logging is written at (the same as ReportCommand.LOG_LEVEL). */
public final class CommandLogLevel
{
    public static final Level TRACE = ReportCommand.LOG_LEVEL;
    public static final Level trace = TRACE;

    private CommandLogLevel()
    {
    }
}
