package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.ReportDocument;

/**
 * Refreshes a report's data: the data sources are checked in full and read again on their next
 * use; withSubreports: the subreports are refreshed too.
 */
public class RefreshDataCommand extends DatabaseCommand
{
	private static final String commandName = "RefreshDataCommand";
	private final boolean withSubreports;

	private RefreshDataCommand(ReportDocument document, boolean withSubreports)
	{
		super(document, commandName);
		this.withSubreports = withSubreports;
	}

	public static RefreshDataCommand create(ReportDocument document, boolean withSubreports)
	{
		return new RefreshDataCommand(document, withSubreports);
	}

	protected void execute() throws CrystalException
	{
		DataSourceManager manager = (DataSourceManager) document.getDocumentProvider();
		manager.resetState(withSubreports);
		manager.clearDataSources(false);
		manager.markNeedsFullCheck();
	}
}
