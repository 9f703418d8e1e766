package com.dranetor.reports.common.logging;

import org.apache.log4j.Logger;

/** An ILoggerService writing to log4j; it logs under its own name until setLogger names another class. */
public class LoggerService implements ILoggerService {
    private Logger logger = Logger.getLogger(LoggerService.class);
    private final SharedStringBuffer sharedStringBuffer = new SharedStringBuffer();

    public void setLogger(Class<?> owner) {
        this.logger = Logger.getLogger(owner);
    }

    public boolean isEnabled(LogLevel level) {
        return this.logger.isEnabledFor(level.toLog4j());
    }

    public void logDebugMessage(CharSequence message) {
        this.logger.debug(message.toString());
    }

    public void logInfo(String message) {
        this.logger.info(message);
    }

    public void logError(CharSequence message) {
        this.logger.error(message.toString());
    }

    /** Logs the message with the throwable's stack trace, as a warning: callers go on after it. */
    public void logThrowable(String message, Throwable throwable) {
        this.logger.warn(message, throwable);
    }

    public SharedStringBuffer getSharedStringBuffer() {
        return this.sharedStringBuffer;
    }
}
