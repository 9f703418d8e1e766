package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.reportdefinition.SectionLimits;

/**
 * Lays out the objects of a group in a multi-column section as one container: columns of the
 * given size, the objects spaced by the section limits' spacing.
 */
abstract class ContainerFormatter extends AreaLayout {
	protected final SectionLimits limits;

	ContainerFormatter(FormatContext page, FormatState state, SectionLimits limits, TwipSize columnOptions) {
		super(page, state, 0);
		this.limits = limits;
		this.columnOptions = columnOptions;
		this.spacing = limits.getSpacing();
	}
}
