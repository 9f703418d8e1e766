package com.dranetor.reports.formatter.formatter;

import com.dranetor.reports.dataengine.RowKey;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportPartRequest;
import com.dranetor.reports.reportdefinition.ReportSection;

/**
 * The formatter context of one report part: the report's context narrowed to the section that
 * holds the part (the request names it and the group instance).
 */
public class ReportPartContext extends FormatterContext {
	private final ReportSection section;

	public ReportPartContext(FormatterContext parent, ReportPartRequest request, ReportSection section) {
		super(parent.getReportView(), parent.multiPage);
		this.section = section;
	}

	/** Whether rows of the area go into the part: only those of the part's section do. */
	public boolean containsArea(RowKey.AreaKey areaKey) {
		return areaKey != null && section.getSectionCode().getAreaCode().equals(areaKey.getAreaCode());
	}
}
