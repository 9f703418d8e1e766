package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.ReportDocument;

/** Runs a report's query again (after its field mapping changed): its data is read in full anew. */
public class QueryCommand extends DatabaseCommand
{
	private static final String commandName = "QueryCommand";
	private final boolean withSubreports;

	private QueryCommand(ReportDocument document, boolean withSubreports)
	{
		super(document, commandName);
		this.withSubreports = withSubreports;
	}

	public static QueryCommand create(ReportDocument document, boolean withSubreports)
	{
		return new QueryCommand(document, withSubreports);
	}

	protected void execute() throws CrystalException
	{
		DataSourceManager manager = (DataSourceManager) document.getDocumentProvider();
		manager.resetState(withSubreports);
		manager.markNeedsFullCheck();
	}
}
