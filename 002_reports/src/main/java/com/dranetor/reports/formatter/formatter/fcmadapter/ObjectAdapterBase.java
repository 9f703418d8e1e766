package com.dranetor.reports.formatter.formatter.fcmadapter;

import com.dranetor.reports.common.BorderDefaults;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;

/**
 * Base of the formatted content model adapters of report objects: the formatted object shown, its
 * position on the page and the logger of the modeller.
 */
abstract class ObjectAdapterBase {
	protected final FormattedReportObject formattedObject;
	protected final BorderDefaults position;
	protected final ILoggerService logger;

	ObjectAdapterBase(FormattedReportObject formattedObject, BorderDefaults position, ILoggerService loggerService) {
		this.formattedObject = formattedObject;
		this.position = position;
		this.logger = loggerService;
	}

	public TwipSize getSize() {
		return formattedObject.getSize();
	}
}
