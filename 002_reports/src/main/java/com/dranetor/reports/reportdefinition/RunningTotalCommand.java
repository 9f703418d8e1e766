package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommonUtil;
import com.dranetor.reports.common.CrystalException;

import org.apache.log4j.Logger;

/**
 * Creates a new running total field in the report
 */
public class RunningTotalCommand extends ReportCommand
{
    /**
     * Returns a new instance of RunningTotalCommand.
     * @param reportDocument Base document where the command will be applied
     * @param name Name of the new field on the report
     * @param summarizedField Field to be summarised
     * @param summaryOperation Operation to be used in the field summarised by the running total field
     * @param secondSummarizedField second field summarised (needed for covariance and correlation)
     * @param parameter parameter for the summary function (number of percentiles, nth largest, etc)
     * @param reset Reset condition for the running total field
     * @param evaluate Evaluate condition for the running total field
     * @return the new command
     */
    public static com.dranetor.reports.reportdefinition.Command create(ReportDocument reportDocument, String name, FieldDefinition2 summarizedField,
                                                               SummaryOperation summaryOperation, FieldDefinition2 secondSummarizedField,
                                                               int parameter, RunningTotalConditionProperty reset,
                                                               RunningTotalConditionProperty evaluate)
        throws com.dranetor.reports.common.CommandException
    {

        // The request is logged before any argument check, so a call that is later rejected still
        // shows its raw arguments. The array is built only when the level is enabled.
        if(log.isEnabledFor(LOG_LEVEL))
        {
            Object obj[] = {
                                "name=" + name,
                                "summarizedField=" + summarizedField,
                                "summaryOperation=" + summaryOperation,
                                "secondSummarizedField=" + secondSummarizedField,
                                "summaryOperationParameter=" + parameter,
                                "resetConditionProperty=" + reset,
                                "evaluateConditionProperty=" + evaluate
                            };
            CommandLogger.logCommand(log, LOG_LEVEL, commandName, null, true, reportDocument, obj);
        }

		// The assertion and the test below cover the same six arguments. The second summarized
		// field is left out because only some operations need it.
		CommonUtil.Assert.check( reportDocument != null && name != null
			  && summarizedField != null && summaryOperation != null &&
					reset != null && evaluate != null);

		// The checks run in a fixed order: nulls, then whether the operation is valid for the
		// field, then the second field, then the parameter. The first failure decides the message.
		// Nulls must come first because the later checks use summarizedField and summaryOperation.
		if (reportDocument == null || name == null
			  || summarizedField == null || summaryOperation == null ||
					reset == null || evaluate == null) {
            throw new com.dranetor.reports.common.CommandException ();
        }
        else if(!SummaryOperation.getValidOperations(summarizedField).contains(summaryOperation))
        {
            // If we have no valid summary operations or none of the valid summary operations
            // are the one we're trying to apply on this field, then it's an invalid
            // summary operation
            throw new com.dranetor.reports.common.CommandException(ReportDefinitionResources.getFactory(),"InvalidSummaryOperationForField");
        }
        else if(secondSummarizedField == null && SummaryOperation.requiresSecondField(summaryOperation))
        {
            // Second field is required but not provided
            throw new com.dranetor.reports.common.CommandException(ReportDefinitionResources.getFactory(), "SecondSummariedFieldDoesNotExist");
        }
        else if(SummaryOperation.requiresParameter(summaryOperation) && !SummaryOperation.isValidParameter(summaryOperation, parameter))
        {
            // Parameter required but not in the allowed range
            throw new com.dranetor.reports.common.CommandException(ReportDefinitionResources.getFactory(), "InvalidParameterValueForSummary");
        }

        // Only field IDs are stored, not the field objects. applyCommand resolves them again, so
        // it sees the field manager's state at apply time rather than at creation.
        RunningTotalCommand command = new RunningTotalCommand( reportDocument, name, summarizedField.getID(),
                                                              summaryOperation, (secondSummarizedField == null ? null : secondSummarizedField.getID()), parameter,
                                                              reset, evaluate);

        // A duplicate name fails here, before the command is returned, instead of at apply time.
        command.validateFieldName();

        // This second log entry records the built command after every check has passed.
        if(log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logCommand(log, LOG_LEVEL, commandName, command, false, reportDocument, null);
        }

        return command;
    }

    /** Name of the new field **/
    private String fieldName = null;

    /** ID of the field created (null if not created) */
    private FieldReference runningTotalField = null;

    /** ID of the field to be summarised */
    private FieldReference summarizedField = null;

    /** Operation to be used in the field summarised */
    private SummaryOperation summaryOperation = SummaryOperation.DEFAULT;

    /** ID of second field to be summarised (needed for special types of summaries) */
    private FieldReference secondSummarizedField = null;

    /** parameter to be supplied to the summary function (number of percentiles, nth largest, etc) */
    private int summaryOperationParameter = 0;
    /** The reset condition */
    private RunningTotalConditionProperty resetCondition = null;
    /** the evaluate condition */
    private RunningTotalConditionProperty evaluateCondition = null;


    /**
     * Private, so create is the only way in. It rejects null and invalid arguments before this
     * point.
     */
    private RunningTotalCommand( ReportDocument reportDocument, String name, FieldReference summarized,
                                 SummaryOperation operation, FieldReference secondSummarized,
                                 int parameter, RunningTotalConditionProperty reset, RunningTotalConditionProperty evaluate)
    {
        super( reportDocument, commandName);
        fieldName = name;
        summarizedField = summarized;
        summaryOperation = operation;
        secondSummarizedField = secondSummarized;
        summaryOperationParameter = parameter;
        resetCondition = reset;
        evaluateCondition = evaluate;
    }



    /**
     * Validate the field name.
     */
    public void validateFieldName() throws com.dranetor.reports.common.CommandException
    {
        // Only running total fields are searched. A name that matches another kind of field is not
        // rejected here.
        if (getReportDefinition().getFieldManager().getRunningTotalFieldByName(fieldName) != null)
        {
            throw new com.dranetor.reports.common.CommandException(ReportDefinitionResources.getFactory(),
                                                 "RunningTotalFieldNameIsDuplicate", fieldName);
        }
    }

    /**
     * Applies the command
     * @throws CrystalException
     * @see com.dranetor.reports.reportdefinition.ReportCommand#applyCommand()
     */
    protected void applyCommand() throws CrystalException
    {
        if( log.isEnabledFor(LOG_LEVEL) )
        {
            CommandLogger.logApplyCommand(log, LOG_LEVEL, commandName, this, true, getReportDocument() );
        }

        ReportDefinition reportDefinition = getReportDefinition();
        CommonUtil.Assert.check(reportDefinition != null);

        FieldManager fieldManager = reportDefinition.getFieldManager();
        CommonUtil.Assert.check(fieldManager != null);

        // Resolve the summarized field
        FieldDefinition2 summarized = fieldManager.resolveField(summarizedField);
        // The field is resolved again at apply time, so a summarized field removed after create
        // fails with this message.
        if(summarized == null)
        {
            throw new ReportModificationException( ReportDefinitionResources.getFactory(), "RunningTotalSummarizedFieldDoesNotExist");
        }

        FieldDefinition2 secondSummarized = null;

        // If we need a second summarized field resolve it
        // If we don't need it, then this pointer should be null
        if(secondSummarizedField != null)
        {
            secondSummarized = fieldManager.resolveField(secondSummarizedField);
            if(secondSummarized == null)
            {
                throw new ReportModificationException( ReportDefinitionResources.getFactory(), "RunningTotalSecondSummarizedFieldDoesNotExist");
            }
        }

        // The new field's ID is kept so undoCommand can find and remove it. It stays null until
        // this line succeeds.
        runningTotalField = reportDefinition.addRunningTotalField(fieldName, summarized, summaryOperation, secondSummarized, summaryOperationParameter, resetCondition, evaluateCondition).getID();

        if(log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logApplyCommand(log, LOG_LEVEL, commandName, this, false, getReportDocument());
        }
    }

    /**
     * Returns true if Running total has an undo
     * @see com.dranetor.reports.reportdefinition.ReportCommand#isUndoable()
     */
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Undoes this command.
     *
     * @throws CrystalException
     * @see com.dranetor.reports.reportdefinition.ReportCommand#undoCommand()
     */
    protected void undoCommand() throws CrystalException
    {
        if(log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logCommand(log, LOG_LEVEL, commandName, this, true, getReportDocument());
        }

        ReportDefinition reportDefinition = getReportDefinition();
        CommonUtil.Assert.check(reportDefinition != null);

        FieldManager fieldManager = reportDefinition.getFieldManager();
        CommonUtil.Assert.check(reportDefinition != null);

        // Looks up the field by the ID recorded in applyCommand. If it has been removed since
        // then, the undo fails with the message below.
        FieldDefinition2 runningTotal = fieldManager.resolveField(runningTotalField);

        if( runningTotal == null )
        {
            throw new ReportModificationException( ReportDefinitionResources.getFactory(), "RunningTotalFieldDoesNotExist" );
        }
        else
        {
            CommonUtil.Assert.check(runningTotal instanceof  RunningTotalField);
            reportDefinition.removeRunningTotalField((RunningTotalField)runningTotal);
        }

        if(log.isEnabledFor(LOG_LEVEL))
        {
            CommandLogger.logCommand(log, LOG_LEVEL, commandName, this, false, getReportDocument());
        }
    }

    /**
     * Must stay declared before log: static initializers run in text order, and the logger name is
     * built from this value.
     */
    private static String commandName = "NewRunningTotalCommand";

    /** Logger to use in this class */
    private static Logger log = Logger.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
}
