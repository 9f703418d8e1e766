package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.SectionLimits;

/** A container layout with the objects in data order. */
class DefaultContainerFormatter extends ContainerFormatter {
	DefaultContainerFormatter(FormatContext page, FormatState state, SectionLimits limits, TwipSize columnOptions) {
		super(page, state, limits, columnOptions);
	}
}
