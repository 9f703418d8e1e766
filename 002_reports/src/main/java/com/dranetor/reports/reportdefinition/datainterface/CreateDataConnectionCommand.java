/*
 * Undoable command that creates a new connection through the session of the report's data
 * interface and removes it again on undo. prepare looks up the data interface and keeps it in a
 * field. execute asks that interface's session for a new connection and stores it, and
 * getConnection then exposes it to the caller. undo hands that same connection back to the session
 * for removal. The connection field is null until execute has run.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.queryengine.DataConnection;
import com.dranetor.reports.queryengine.TableConnection;
import com.dranetor.reports.reportdefinition.CommandLogger;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;

import org.apache.log4j.Logger;

/**
 * Creates a new data connection; undo removes it again.
 */
public class CreateDataConnectionCommand extends ReportCommand
{

	private static String COMMAND_NAME  = "CreateDataConnectionCommand";
	
	/// <summary>Tracing support</summary>
	private static Logger log =  Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);
	
    /**
     * Creates the command.
     */
	public static CreateDataConnectionCommand create(ReportDocument document) throws InvalidArgumentException
	{
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, null, true, document, null);
		}
	
		// The document is the only argument, and a null one is refused before any command is
		// built.
		if (document == null)
		{
			throw new InvalidArgumentException();
		}		
		
		CreateDataConnectionCommand command = new CreateDataConnectionCommand(document);
		
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, command, false, document, null);
		}
		return command;
	}

	
    // the new connection
    private DataConnection connection = null;
    /**
     * Data interface saved by prepare; execute and undo reach the session through it, so both
     * depend on prepare having run.
     */
    private DataInterface queryEngine = null;

	/**
	 * Returns the connection made by the last execute, or null before that, so callers read it
	 * only after executing the command.
	 */
	public DataConnection getConnection()
	{
		return connection;
	}
	

	private CreateDataConnectionCommand(ReportDocument document)
	{
		super(document, COMMAND_NAME);
	}


	/**
	 * Looks up the data interface.
	 */
	protected void prepare() throws CrystalException
	{
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logPrepare(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, true, getDocument());
		}
		
		ReportDefinitionView view = (ReportDefinitionView) getDefinition();
		queryEngine = view.getDataInterface();
		
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logPrepare(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, false, getDocument());
		}
	}
	
	
	/**
	 * Creates the connection.
	 */
	protected void execute() throws CrystalException
	{
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logExecute(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, true, getDocument());
		}
		
		// The session creates the connection itself; this command only keeps the reference for
		// getConnection and undo.
		connection = queryEngine.getSession().createConnection();
		
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logExecute(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, false, getDocument());
		}
	}
	
	
	/**
	 * This command can be undone.
	 */
	public boolean canUndo()
	{
    	return true;
	}

	/**
	 * Removes the created connection.
	 */
	protected void undo() throws CrystalException
	{
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, true, getDocument());
		}
		
		// Undo needs the connection from execute. The session is cast to TableConnection because
		// removal is offered there, so a session of another type fails the cast.
		CommonUtil.Assert.isTrue(connection != null);

		((TableConnection) queryEngine.getSession()).removeConnection(connection);
		
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, false, getDocument());
		}

	}
}
