package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;

/**
 * A command on a report's database side (connections, parameters, verification). Executing it
 * runs tryExecute(), which verifies the database; subclasses do their work in verifyDatabase(),
 * tryExecute() or execute().
 */
public abstract class DatabaseCommand extends ReportCommand
{
	/** The document the command works on. */
	protected final ReportDocument document;
	protected final ReportDocument reportDocument;

	protected DatabaseCommand(ReportDocument document, String commandName)
	{
		super(document, commandName);
		this.document = document;
		this.reportDocument = document;
	}

	protected void execute() throws CrystalException
	{
		tryExecute();
	}

	/** The command's work: verifying the database. */
	protected void tryExecute() throws CrystalException
	{
		verifyDatabase();
	}

	/** Checks the database the report reads; nothing to check by default. */
	protected void verifyDatabase() throws CrystalException
	{
	}
}
