package com.dranetor.reports.reportdefinition.datainterface;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.queryengine.DataLink;
import com.dranetor.reports.queryengine.ModifiableDataLink;
import com.dranetor.reports.queryengine.QueryEngineException;
import com.dranetor.reports.reportdefinition.CommandLogger;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDefinitionView;
import com.dranetor.reports.reportdefinition.ReportDocument;

import org.apache.log4j.Logger;

/**
 * Modify link
 */
public class ModifyTableLinkCommand extends ReportCommand
{

	private static String COMMAND_NAME  = "ModifyTableLinkCommand";
	
	/// <summary>Tracing support</summary>
	private static Logger log =  Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);
	
	/**
	 * targetLink identifies the link in the model. originalState and modifiedState are copies
	 * taken at construction, and execute and undo only read them.
	 */
	private DataLink targetLink, originalState, modifiedState;
	
    /**
     * Creates the command; returns null if the new link is not complete
     * or its field types do not match.
     */
	public static ReportCommand create(ReportDocument document, DataLink target, DataLink newLinkDescriptor) throws InvalidArgumentException
	{
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			String targetInfo = "targetLink=" + target;
			String newLinkInfo = "newLinkDescriptor=" + newLinkDescriptor;
			CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, null, true, document, new Object[] {targetInfo, newLinkInfo});
		}

		// Basic argument checking.
		if (!(target instanceof ModifiableDataLink))
		{
			// A null target also fails instanceof and ends here.
			throw new InvalidArgumentException(DataInterfaceResources.getFactory(), "ModifyLinkError1");
		}
		// check that link exists in model
		ReportDefinitionView view = (ReportDefinitionView) document.getReportDefinition();
		// Identity check: the caller must pass the very object held in the model, not an equal
		// copy.
		if (target != view.getDataInterface().findLink(target))
		{
			throw new InvalidArgumentException(DataInterfaceResources.getFactory(), "LinkNotExistError");
		}
		// the new link must meet some minimal requirements
		try
		{
			    
			// An incomplete descriptor yields null rather than an exception, so callers must
			// handle a null command. A null newLinkDescriptor raises NullPointerException here,
			// which becomes IllegalArgumentException below.
			if( 	newLinkDescriptor.getSourceField() == null ||
					newLinkDescriptor.getTargetField() == null ||
					newLinkDescriptor.getJoinType() == null ||
					newLinkDescriptor.getLinkOperator() == null || 
					newLinkDescriptor.getEnforcement() == null )

			{
				// this is not yet a legal link
				return null;
			}
			else
			{
				// check for type compatibility
				if (!DataInterface.areTypesEqual(newLinkDescriptor.getSourceField().getValueType(), newLinkDescriptor.getTargetField().getValueType())) 
				{
					// Source and target fields with different value types also yield null.
					return null;
				}
			}
		} 
		catch (NullPointerException e)
		{
			// Unchecked, unlike the InvalidArgumentException this method declares.
			throw new IllegalArgumentException();
		}
		catch (QueryEngineException e)
		{
			throw new InvalidArgumentException(DataInterfaceResources.getFactory(), "ModifyLinkError2");
		}
		
		ModifyTableLinkCommand command = new ModifyTableLinkCommand(document, target, newLinkDescriptor);

		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logCreate(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, command, false, document, null);
		}
		return command;
	}

	
    /**
     * Separate constructor
     */
	private ModifyTableLinkCommand(ReportDocument document, DataLink targetLink, DataLink newLink)
	{
		super(document, COMMAND_NAME);

		this.targetLink = targetLink;
		
		// get the data interface to create new link references...
		DataInterface dataInterface = ((ReportDefinitionView) getDefinition()).getDataInterface();
		
		// copies of the new and the original link state
		this.modifiedState = new LinkDescriptor(newLink, dataInterface);

		// The original state is captured at construction, not at execution. Undo writes back these
		// values even if the link changed in between.
		this.originalState = new LinkDescriptor(targetLink, dataInterface);
	}

	/**
	 * Applies the new link state to the link in the model.
	 */
	protected void execute() throws CrystalException
	{
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logExecute(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, true, getDocument());
		}

		getDocument();
		
		DataInterface dataInterface = ((ReportDefinitionView) getDefinition()).getDataInterface();
		// The link is looked up on each call. Execute and undo set the same five attributes in the
		// same order.
		DataLink targetInsideModel = dataInterface.findLink(targetLink);
		
		// modify the relevant attributes in the model
		targetInsideModel.setSourceField(modifiedState.getSourceField());
		targetInsideModel.setTargetField(modifiedState.getTargetField());
		targetInsideModel.setJoinType(modifiedState.getJoinType());
		targetInsideModel.setLinkOperator(modifiedState.getLinkOperator());
		targetInsideModel.setEnforcement(modifiedState.getEnforcement());
		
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
	 * Restores the original link state.
	 */
	protected void undo() throws CrystalException
	{
		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, true, getDocument());
		}

		getDocument();
		
		// get target link
		DataInterface dataInterface = ((ReportDefinitionView) getDefinition()).getDataInterface();
		// Same lookup as execute, so undo acts on whichever object the model holds for targetLink.
		DataLink targetInsideModel = dataInterface.findLink(targetLink);

		// modify target link back to its original values
		targetInsideModel.setSourceField(originalState.getSourceField());
		targetInsideModel.setTargetField(originalState.getTargetField());
		targetInsideModel.setJoinType(originalState.getJoinType());
		targetInsideModel.setLinkOperator(originalState.getLinkOperator());
		targetInsideModel.setEnforcement(originalState.getEnforcement());

		if (log.isEnabledFor(ReportCommand.LOG_LEVEL))
		{
			CommandLogger.logUndo(log, ReportCommand.LOG_LEVEL, COMMAND_NAME, this, false, getDocument());
		}
	}
}
