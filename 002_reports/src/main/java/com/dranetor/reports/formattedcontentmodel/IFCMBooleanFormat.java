package com.dranetor.reports.formattedcontentmodel;

import com.dranetor.reports.common.enums.BooleanOutputType;

/** The boolean format of a field as the formatted content model shows it. */
public interface IFCMBooleanFormat {
	BooleanOutputType getOutputType();
}
