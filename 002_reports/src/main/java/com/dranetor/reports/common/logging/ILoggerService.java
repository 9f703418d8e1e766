package com.dranetor.reports.common.logging;

/** The logging an object of the formatter and export code is handed. */
public interface ILoggerService {
    /** Logs from now on under the name of the class. */
    void setLogger(Class<?> owner);

    boolean isEnabled(LogLevel level);

    void logDebugMessage(CharSequence message);

    void logInfo(String message);

    void logError(CharSequence message);

    void logThrowable(String message, Throwable throwable);

    SharedStringBuffer getSharedStringBuffer();
}
