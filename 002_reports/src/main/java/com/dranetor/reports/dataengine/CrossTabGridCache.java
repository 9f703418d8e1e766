package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.totaller.crosstab.CrossTabValueStore;

/** The cached cross-tab grids of a document's data source changes (kept apart from the grid stream). */
class CrossTabGridCache extends DataEngineStream
{
	CrossTabGridCache(ReportDocument document)
	{
		super(document);
		this.gridStore = CrossTabValueStore.create(document.getReportDefinition());
	}

	protected String getStreamName()
	{
		return "CrossTabGridCache";
	}
}
