package com.dranetor.reports.formatter.formatter.objectformatter;

import org.apache.log4j.Logger;

/** Logs an exception that the formatter passes over (the object is formatted without the failing value). */
final class ExceptionLogger {
	private static final Logger LOGGER = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter");

	private ExceptionLogger() {
	}

	static void log(Throwable e) {
		LOGGER.warn(e.getMessage(), e);
	}
}
