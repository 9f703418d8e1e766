package com.dranetor.reports.formatter.formatter.objectformatter;

import org.apache.log4j.Logger;

/** Logs the exceptions the object formatters catch before they wrap them in a FormatterException. */
final class FormatLogger {
	private static final Logger LOGGER = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter");

	FormatLogger() {
	}

	static void log(Throwable e) {
		LOGGER.warn(e.getMessage(), e);
	}

	static void logError(Throwable e) {
		LOGGER.error(e.getMessage(), e);
	}

	static void logException(Throwable e) {
		LOGGER.error("Exception while formatting: " + e.getMessage(), e);
	}
}
