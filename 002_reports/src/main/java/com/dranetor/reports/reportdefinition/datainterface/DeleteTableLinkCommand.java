/*
 * Undoable command that removes one link from the report's data interface and can add an
 * equivalent link back. create checks that the link is non-null and known to the data interface.
 * The constructor then saves it as a link descriptor at that moment. execute looks the live link
 * up again through that descriptor and removes it; undo builds a new link from the descriptor
 * against the session and adds it. Query engine and link creation failures are rethrown as report
 * modification exceptions.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.queryengine.DataLink;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.queryengine.TableConnection;
import com.dranetor.reports.reportdefinition.CommandLogger;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportModificationException;

import org.apache.log4j.Logger;

/**
 * Deletes a table link; undo adds a copy of it back.
 */
public class DeleteTableLinkCommand extends ReportCommand
{

	private static String COMMAND_NAME  = "DeleteTableLinkCommand";
	
	/// <summary>Tracing support</summary>
	private static Logger log =  Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);
	
	/** Copy of the deleted link, used to restore it on undo. */
	private LinkDescriptor linkRef;
	
	
    /**
     * Creates the command.
     */
	public static ReportCommand create(ReportDocument document, DataLink link) throws InvalidArgumentException
	{
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			String linkInfo = "link=" + link;
			CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, null, true, document, new Object[] {linkInfo});
		}
		
		if (link == null)
		{
			throw new InvalidArgumentException();
		}

		// Check if it is ours...
		ReportDefinitionView view = (ReportDefinitionView) document.getReportDefinition();
		// findLink returning null means the link does not belong to this report's data interface,
		// so the command is refused up front.
		if (view.getDataInterface().findLink(link) == null)
		{
			throw new InvalidArgumentException(DataInterfaceResources.getFactory(), "LinkNotExistError");
		}
		
		DeleteTableLinkCommand command = new DeleteTableLinkCommand(document, link);

		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, command, false, document, null);
		}
		return command;
	}

	
    /**
     * Separate constructor
     */
	private DeleteTableLinkCommand(ReportDocument document, DataLink link)
	{
		super(document, COMMAND_NAME);
		
		// The descriptor is taken in the constructor, so it records the link as it was when the
		// command was created, not when execute runs.
		ReportDefinitionView view = (ReportDefinitionView) document.getReportDefinition();
		
		// create a copy of the to-be-deleted link for a later possible restore
		this.linkRef = new LinkDescriptor(link, view.getDataInterface());
	}

	/**
	 * Removes the link from the data interface.
	 */
	protected void execute() throws CrystalException
	{
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logExecute(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, true, getDocument());
		}
		
		ReportDefinitionView view = (ReportDefinitionView) getDefinition();
		DataInterface dataInterface = view.getDataInterface();
		try
		{
			// The link is located afresh through the saved descriptor on each execute instead of
			// through a held reference.
			dataInterface.removeLink(dataInterface.findLink(linkRef));
		}
		catch (QueryEngineException e)
		{
			throw new ReportModificationException(e);
		}
		
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logExecute(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, false, getDocument());
		}
	}
	
	
	public boolean canUndo()
	{
    	return true;
	}

	/**
	 * Adds the saved link copy back.
	 */
	protected void undo() throws CrystalException
	{
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, true, getDocument());
		}

		ReportDefinitionView view = (ReportDefinitionView) getDefinition();
		DataInterface dataInterface = view.getDataInterface();
		try
		{
			// Undo adds a newly built link rather than the original object. Link creation needs
			// the session as a TableConnection, so another session type fails the cast.
			dataInterface.addLink(linkRef.createLink((TableConnection) dataInterface.getSession()));
		}
		catch (LinkCreationException e)
		{
			throw new ReportModificationException(e);
		}
		
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, false, getDocument());
		}
	}
}
