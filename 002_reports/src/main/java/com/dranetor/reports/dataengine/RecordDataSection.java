package com.dranetor.reports.dataengine;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;

/**
 * A section that reads its rows as records (the only kind of section that may be unsorted). Its
 * field contexts read values and the cursor through it.
 */
abstract class RecordDataSection extends DataSection
{
	RecordDataSection(ReportDefinitionView definition, DataSourceParameters dataSource, DataSourceManager engineContext, DirectoryEntry storage)
	{
		super(definition, dataSource, engineContext, storage);
	}
}
