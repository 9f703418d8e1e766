package com.dranetor.reports.formatter.formatter.fcmadapter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;

/**
 * Base of the formatted content model adapters of formatted containers (sections): the formatted
 * object shown, its position on the page and the logger of the modeller. Group sections give their
 * group info while groupInfoEnabled is set.
 */
abstract class FormattedObjectAdapter {
	protected final FormattedObject formattedObject;
	protected final BorderDefaults position;
	protected final ILoggerService logger;
	protected boolean groupInfoEnabled = true;

	FormattedObjectAdapter(FormattedObject formattedObject, BorderDefaults position, ILoggerService loggerService) {
		this.formattedObject = formattedObject;
		this.position = position;
		this.logger = loggerService;
	}
}
