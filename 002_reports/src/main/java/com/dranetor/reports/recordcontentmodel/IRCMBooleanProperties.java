package com.dranetor.reports.recordcontentmodel;

import com.dranetor.reports.common.enums.BooleanOutputType;

/** How a boolean field's value is shown. */
public interface IRCMBooleanProperties {
	BooleanOutputType booleanOutputType();
}
