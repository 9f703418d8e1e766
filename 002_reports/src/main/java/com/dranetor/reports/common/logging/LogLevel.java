package com.dranetor.reports.common.logging;

import org.apache.log4j.Level;

/** The levels an ILoggerService can be asked about, each with its log4j level. */
public enum LogLevel {
    DEBUG(Level.DEBUG), WARN(Level.WARN), ERROR(Level.ERROR);

    private final Level level;

    private LogLevel(Level level) {
        this.level = level;
    }

    Level toLog4j() {
        return this.level;
    }
}
