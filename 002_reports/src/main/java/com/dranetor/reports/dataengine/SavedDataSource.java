/*
 * A standard data source that also keeps the handler of the report's saved records, set at
 * construction and returned by getSavedRecords; its other reading and state come from
 * StandardDataSource.
 */
package com.dranetor.reports.dataengine;

import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.saveddata.SavedDataHandler;

import org.apache.poi.poifs.filesystem.DirectoryEntry;

/** A data source whose records come from the report's saved data. */
class SavedDataSource extends StandardDataSource
{
	private final SavedDataHandler savedRecords;

	SavedDataSource(ReportDefinitionView definition, DataSourceParameters parameters, DataSourceManager manager, DirectoryEntry storage, SavedDataHandler savedRecords)
	{
		super(definition, parameters, manager, storage);
		this.savedRecords = savedRecords;
	}

	SavedDataHandler getSavedRecords()
	{
		return savedRecords;
	}
}
