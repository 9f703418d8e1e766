package com.dranetor.reports.saveddata.state;

import com.dranetor.reports.reportdefinition.ReportDefinition;
import com.dranetor.reports.saveddata.DataSource;

/** The saved-data state of a report definition. */
public class SavedReportState extends DataSource {
	public SavedReportState(ReportDefinition definition)
	{
		super(definition);
	}
}
