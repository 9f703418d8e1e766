/*
 * Changes the settings of an existing running total field and can put the previous settings back.
 * create validates the arguments and stores the running total, the summarized field and the
 * optional second field as field references rather than definitions. captureState resolves the
 * running total through the report's read context and records its current settings. applyChange
 * and restoreState each resolve the references again and pass either the new or the recorded
 * settings to updateRunningTotal. restoreState reads values that only captureState fills, so
 * captureState must run first.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidArgumentException;
import com.dranetor.reports.common.CommonUtil.Assert;

import org.apache.log4j.Logger;

public class EditRunningTotalCommand extends ReportCommand
{
    /**
     * Passed to the parent as the command name and used as the suffix of the logger name.
     */
    private static String s_stringCommandName = "EditRunningTotalCommand";
    /**
     * The logger name is the ReportCommand prefix plus the command name, e.g.
     * "com.dranetor.reports.reportdefinition.ReportCommand.EditRunningTotalCommand".
     */
    private static Logger s_loggerLog = Logger.getLogger(new StringBuffer().append("com.dranetor.reports.reportdefinition.ReportCommand.").append(EditRunningTotalCommand.s_stringCommandName).toString());
    /**
     * The new settings, fixed at creation. Fields are held as references and looked up again each
     * time the change is applied, so a field that has been removed in the meantime raises an error
     * instead of being used.
     */
    private final FieldReference runningTotalField;
    private final FieldReference summarizedField;
    private final SummaryOperation summaryOperation;
    private final FieldReference secondSummarizedField;
    private final int summaryOperationParameter;
    private final RunningTotalConditionProperty resetCondition;
    private final RunningTotalConditionProperty evaluateCondition;
    // Settings of the running total before the edit, used to restore it.
    private FieldReference summarizedFieldRef;
    private SummaryOperation summaryOperationRef;
    private FieldReference secondSummarizedFieldRef;
    private int summaryOperationParameterRef;
    private RunningTotalConditionProperty resetConditionRef;
    private RunningTotalConditionProperty evaluateConditionRef;

    /**
     * Builds the command after checking the arguments. Every argument except secondSummarizedField
     * must be non-null, and the summary parameter is checked only for operations that take one.
     */
    public static Command create( ReportDocument document, RunningTotalField runningTotalField, FieldDefinition2 summarizedField, SummaryOperation summaryOperation, FieldDefinition2 secondSummarizedField, int summaryOperationParameter, RunningTotalConditionProperty resetCondition, RunningTotalConditionProperty evaluateCondition ) throws InvalidArgumentException
    {
        // Each argument is logged as name=value text, and the strings are built only when debug
        // logging is on.
        if ( s_loggerLog.isEnabledFor( ReportCommand.s_levelDebug ) )
        {
            Object[] object =
            {
                new StringBuffer().append("runningTotal=").append(runningTotalField).toString ( ),
                new StringBuffer().append("summarizedField=").append(summarizedField).toString ( ),
                new StringBuffer().append("summaryOperation=").append(summaryOperation).toString ( ),
                new StringBuffer().append("secondSummarizedField=").append(secondSummarizedField).toString ( ),
                new StringBuffer().append("summaryOperationParameter=").append(summaryOperationParameter).toString ( ),
                new StringBuffer().append("resetConditionProperty=").append(resetCondition).toString ( ),
                new StringBuffer().append("evaluateConditionProperty=").append(evaluateCondition).toString ( )
            };
            CommandLogger.logCall( s_loggerLog, ReportCommand.s_levelDebug, s_stringCommandName, null, true, document, object );
        }

        // The same nulls are then rejected with InvalidArgumentException; secondSummarizedField is
        // left out of both checks because it is optional.
        Assert.check( document != null && summarizedField != null && summaryOperation != null && resetCondition != null && evaluateCondition != null && runningTotalField != null );

        if ( document == null || summarizedField == null || summaryOperation == null || runningTotalField == null || resetCondition == null || evaluateCondition == null )
            throw new InvalidArgumentException( );

        // The operation must be one of those that SummaryOperation allows for the summarized
        // field.
        if ( !SummaryOperation.getOperationsFor( summarizedField ).contains( summaryOperation ) )
            throw new InvalidArgumentException( ReportDefinitionResources.getFactory( ), "InvalidSummaryOperationForField" );

        // A missing second field is an error only for operations that require one; otherwise the
        // null is kept and stored as a null reference.
        if ( secondSummarizedField == null && SummaryOperation.requiresSecondField( summaryOperation ) )
            throw new InvalidArgumentException( ReportDefinitionResources.getFactory( ), "SecondSummariedFieldDoesNotExist" );

        // For operations without a parameter the value is not checked, so any number passes.
        if ( SummaryOperation.hasParameter( summaryOperation ) && !SummaryOperation.isValidParameter( summaryOperation, summaryOperationParameter ) )
            throw new InvalidArgumentException( ReportDefinitionResources.getFactory( ), "InvalidParameterValueForSummary" );

        // Only IDs are kept; the field definitions are looked up again whenever the change is
        // applied or undone.
        EditRunningTotalCommand editRunningTotalCommand = new EditRunningTotalCommand( document, runningTotalField.getID( ), summarizedField.getID( ), summaryOperation, secondSummarizedField == null ? null : secondSummarizedField.getID( ),
                                                                                       summaryOperationParameter, resetCondition, evaluateCondition );

        if ( s_loggerLog.isEnabledFor( ReportCommand.s_levelDebug ) )
            CommandLogger.logCall( s_loggerLog, ReportCommand.s_levelDebug, s_stringCommandName, editRunningTotalCommand, false, document, null );

        return editRunningTotalCommand;
    }

    /**
     * Private, so instances come only from create, which performs the argument checks.
     */
    private EditRunningTotalCommand( ReportDocument document, FieldReference runningTotalField, FieldReference summarizedField, SummaryOperation summaryOperation, FieldReference secondSummarizedField, int summaryOperationParameter,
                                     RunningTotalConditionProperty resetCondition, RunningTotalConditionProperty evaluateCondition )
    {
        super( document, s_stringCommandName );
        this.runningTotalField = runningTotalField;
        this.summarizedField = summarizedField;
        this.summaryOperation = summaryOperation;
        this.secondSummarizedField = secondSummarizedField;
        this.summaryOperationParameter = summaryOperationParameter;
        this.resetCondition = resetCondition;
        this.evaluateCondition = evaluateCondition;
    }

    /**
     * Looks up the running total by its reference. If the field is missing, a modification error
     * is raised and nothing is recorded.
     */
    protected void captureState( ) throws CrystalException
    {
        if ( s_loggerLog.isEnabledFor( ReportCommand.s_levelDebug ) )
            CommandLogger.logEntry( s_loggerLog, ReportCommand.s_levelDebug, s_stringCommandName, this, true, getDocument( ) );

        ReportDefinition reportDefinition = this.getReportDefinition( );

        Assert.check( reportDefinition != null );

        ReadContext readContext = reportDefinition.getReadContext( );

        Assert.check( readContext != null );

        FieldDefinition2 fieldDefinition = readContext.findField( this.runningTotalField );

        if ( fieldDefinition == null )
            throw new ReportModificationException( ReportDefinitionResources.getFactory( ), "RunningTotalFieldDoesNotExist" );
        else
        {
            Assert.check( fieldDefinition instanceof RunningTotalField );

            RunningTotalField runningTotalField = ( RunningTotalField ) fieldDefinition;

            // The current settings are saved in the form updateRunningTotal takes: field IDs, and
            // conditions converted to properties through fromCondition. A running total without a
            // second field records a null reference.
            this.summarizedFieldRef = runningTotalField.getSummarizedField( ).getID( );
            this.summaryOperationRef = runningTotalField.getSummaryOperation( );

            FieldDefinition2 secondSummarized = runningTotalField.getSecondSummarizedField( );

            this.secondSummarizedFieldRef = secondSummarized == null ? null : secondSummarized.getID( );
            this.summaryOperationParameterRef = runningTotalField.getSummaryOperationParameter( );
            this.resetConditionRef = RunningTotalConditionProperty.fromCondition( runningTotalField.getResetCondition( ) );
            this.evaluateConditionRef = RunningTotalConditionProperty.fromCondition( runningTotalField.getEvaluateCondition( ) );

            if ( s_loggerLog.isEnabledFor( ReportCommand.s_levelDebug ) )
                CommandLogger.logEntry( s_loggerLog, ReportCommand.s_levelDebug, s_stringCommandName, this, false, getDocument( ) );
        }
    }

    /**
     * Resolves the running total, the summarized field and, when one was given, the second field.
     * Each missing field raises its own modification error before anything is changed.
     */
    protected void applyChange( ) throws CrystalException
    {
        if ( s_loggerLog.isEnabledFor( ReportCommand.s_levelDebug ) )
            CommandLogger.logExit( s_loggerLog, ReportCommand.s_levelDebug, s_stringCommandName, this, true, getDocument( ) );

        ReportDefinition reportDefinition = this.getReportDefinition( );

        Assert.check( reportDefinition != null );

        ReadContext readContext = reportDefinition.getReadContext( );

        Assert.check( readContext != null );

        FieldDefinition2 fieldDefinition = readContext.findField( this.runningTotalField );

        if ( fieldDefinition == null )
            throw new ReportModificationException( ReportDefinitionResources.getFactory( ), "RunningTotalFieldDoesNotExist" );
        else
        {
            Assert.check( fieldDefinition instanceof RunningTotalField );

            RunningTotalField runningTotalField = ( RunningTotalField ) fieldDefinition;
            FieldDefinition2 summarized = readContext.findField( this.summarizedField );

            if ( summarized == null )
                throw new ReportModificationException( ReportDefinitionResources.getFactory( ), "RunningTotalSummarizedFieldDoesNotExist" );
            else
            {
                FieldDefinition2 secondSummarized = null;

                // With no second field reference, null is passed to updateRunningTotal.
                if ( this.secondSummarizedField != null )
                {
                    secondSummarized = readContext.findField( this.secondSummarizedField );

                    if ( secondSummarized == null )
                        throw new ReportModificationException( ReportDefinitionResources.getFactory( ), "RunningTotalSecondSummarizedFieldDoesNotExist" );
                }

                // Every lookup has succeeded before this single update call, so a failed lookup
                // leaves the running total as it was.
                reportDefinition.updateRunningTotal( runningTotalField, summarized, this.summaryOperation, secondSummarized, this.summaryOperationParameter, this.resetCondition, this.evaluateCondition );

                if ( s_loggerLog.isEnabledFor( ReportCommand.s_levelDebug ) )
                    CommandLogger.logExit( s_loggerLog, ReportCommand.s_levelDebug, s_stringCommandName, this, false, getDocument( ) );

            }
        }
    }

    /**
     * Mirrors applyChange but uses the settings recorded by captureState.
     */
    protected void restoreState( ) throws CrystalException
    {
        if ( s_loggerLog.isEnabledFor( ReportCommand.s_levelDebug ) )
            CommandLogger.logCall( s_loggerLog, ReportCommand.s_levelDebug, s_stringCommandName, this, true, getDocument( ) );

        ReportDefinition reportDefinition = this.getReportDefinition( );

        Assert.check( reportDefinition != null );

        ReadContext readContext = reportDefinition.getReadContext( );

        Assert.check( readContext != null );

        FieldDefinition2 fieldDefinition = readContext.findField( this.runningTotalField );

        if ( fieldDefinition == null )
            throw new ReportModificationException( ReportDefinitionResources.getFactory( ), "RunningTotalFieldDoesNotExist" );
        else
        {
            Assert.check( fieldDefinition instanceof RunningTotalField );

            RunningTotalField runningTotalField = ( RunningTotalField ) fieldDefinition;
            // If the previously summarized field has since been removed from the report, restoring
            // fails with a modification error.
            FieldDefinition2 summarized = readContext.findField( this.summarizedFieldRef );

            if ( summarized == null )
                throw new ReportModificationException( ReportDefinitionResources.getFactory( ), "RunningTotalSummarizedFieldDoesNotExist" );
            else
            {
                FieldDefinition2 secondSummarized = null;

                if ( this.secondSummarizedFieldRef != null )
                {
                    secondSummarized = readContext.findField( this.secondSummarizedFieldRef );

                    if ( secondSummarized == null )
                        throw new ReportModificationException( ReportDefinitionResources.getFactory( ), "RunningTotalSecondSummarizedFieldDoesNotExist" );
                }

                reportDefinition.updateRunningTotal( runningTotalField, summarized, this.summaryOperationRef, secondSummarized, this.summaryOperationParameterRef, this.resetConditionRef, this.evaluateConditionRef );

                if ( s_loggerLog.isEnabledFor( ReportCommand.s_levelDebug ) )
                    CommandLogger.logCall( s_loggerLog, ReportCommand.s_levelDebug, s_stringCommandName, this, false, getDocument( ) );

            }
        }
    }

    public boolean isMutable( )
    {
        return true;
    }
}
