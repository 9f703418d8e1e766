/*
 * Undoable command that replaces the note string held by the report's data interface with a new
 * value. create checks the argument and builds the command. prepare looks up the data interface
 * and saves its current note. execute then writes the new note into that same object, and undo
 * writes the saved note back; both flag the document as modified. Both dereference the handle that
 * prepare stores, so prepare has to run first.
 */
package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.reportdefinition.CommandLogger;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;

import org.apache.log4j.Logger;

/**
 * Edit the linkEditorProperties attribute of the data interface.
 */
public class ChangeLinkEditorPropertiesCommand extends ReportCommand
{

	/**
	 * Fixed command name passed to the base class and used both as the logger suffix and in every
	 * log entry.
	 */
	private static String COMMAND_NAME  = "ChangeLinkEditorPropertiesCommand";
	
	/// <summary>Tracing support</summary>
	private static Logger log =  Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);
	
	/**
	 * The replacement note and the note saved by prepare; the old one stays the empty string until
	 * prepare runs.
	 */
	private String newEditorProperties, oldEditorProperties;
	private DataInterface linkHandle;

    /**
     * Creates the command.
     */
	public static ReportCommand create(ReportDocument document, String newEditorProperties) throws InvalidArgumentException
	{
		// Each log call is guarded, so the info string is only built when the command log level is
		// enabled.
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			String linkEditorPropertyInfo = "newLinkEditorProperties=" + newEditorProperties;
			CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, null, true, document, new Object[] {linkEditorPropertyInfo});
		}

		// Basic argument checking.
		if (newEditorProperties == null) 
		{
			// A null value trips the debug assertion and is then refused with an exception, so no
			// command is created for it.
			CommonUtil.Assert.isTrue(false);
			throw new InvalidArgumentException();
		}
		
		ChangeLinkEditorPropertiesCommand command = new ChangeLinkEditorPropertiesCommand(document, newEditorProperties);

		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, command, false, document, null);
		}
		return command;
	}

	
    /**
     * Separate constructor
     */
	private ChangeLinkEditorPropertiesCommand(ReportDocument document, String newEditorProperties)
	{
		super(document, COMMAND_NAME);
		this.newEditorProperties = newEditorProperties;
		this.oldEditorProperties = "";
	}


	public boolean canUndo()
	{
    	return true;
	}


	/**
	 * Looks up the data interface and remembers the current value.
	 */
	protected void prepare() throws CrystalException
	{
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logPrepare(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, true, getDocument());
		}
		
		ReportDefinitionView rdefView = (ReportDefinitionView) getDefinition();
		linkHandle = rdefView.getDataInterface();
		// The report is expected to have a data interface here; this assertion is the only check
		// before its note is read.
		CommonUtil.Assert.isTrue(linkHandle != null);

		// Remember the old value for undo().
		oldEditorProperties = linkHandle.getNote();
		
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logPrepare(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, false, getDocument());
		}
	}
	
	
	/**
	 * Sets the new value.
	 */
	protected void execute() throws CrystalException
	{
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logExecute(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, true, getDocument());
		}
		linkHandle.setNote(newEditorProperties);
		
		// Both execute and undo mark the document modified, since either one changes the stored
		// note.
		getDocument().setModified(true);
		
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logExecute(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, false, getDocument());
		}
	}
	
	
	/**
	 * Restores the old value.
	 */
	protected void undo() throws CrystalException
	{
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, true, getDocument());
		}
		
		linkHandle.setNote(oldEditorProperties);
		
		getDocument().setModified(true);
		
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, false, getDocument());
		}
	}
}
