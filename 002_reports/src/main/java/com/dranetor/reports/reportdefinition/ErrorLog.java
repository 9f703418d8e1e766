package com.dranetor.reports.reportdefinition;

import org.apache.log4j.Logger;

/**
 * Logs exceptions that are caught and not passed on, so they are not lost.
 */
public final class ErrorLog
{
    private static final Logger LOG = Logger.getLogger("com.dranetor.reports.reportdefinition.ErrorLog");

    private ErrorLog()
    {
    }

    public static void log(Throwable exception)
    {
        LOG.error(exception.getMessage(), exception);
    }

    public static void logError(Throwable exception)
    {
        log(exception);
    }

    public static void logException(Throwable exception)
    {
        log(exception);
    }

    public static void logMessage(String message, Throwable exception)
    {
        LOG.error(message, exception);
    }
}
