/*
 * Adds a grouping condition to a chart's group definitions and sets the chart's series-in-columns
 * flag. create rejects a null target or field, checks the condition code and validates the target
 * before returning the command. prepareChanges saves the series-in-columns flag before the base
 * preparation, and revertChanges restores it after the base revert. applyChanges validates again,
 * resolves the stored field reference, builds an ascending GroupOptions2 and hands it to the
 * insert-first or the append path.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.reportdefinition.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.InvalidCommandException;

/**
 * Command which adds a grouping condition to a chart.
 */
public class AddChartGroupCommand extends StreamedCommand
{
	/**
	 * Holds the field's ID rather than the field itself; applyChanges resolves it against the read
	 * context, and it stays null when no field was given.
	 */
	FieldReference groupingField = null;
	/**
	 * Condition code passed to GroupOptions2; create checks it with
	 * ChartValidator.checkGroupCondition.
	 */
	int groupIndex;
	boolean insertFirst;
	/**
	 * Series-in-columns flag as it was before the change; prepareChanges sets it and revertChanges
	 * writes it back.
	 */
	boolean previousState;

	private AddChartGroupCommand( ReportDocument rd, ReportObject target, FieldDefinition2 newGroupingField, 
				int groupCondition, boolean insertFirst )
	{
		super( rd, "AddChartGroupCommand", target) ;  
		this.setTarget( target );
		if ( newGroupingField != null )
		{
			this.groupingField = newGroupingField.getID();
		}
		this.groupIndex = groupCondition;
		this.insertFirst = insertFirst;
		this.previousState = false; 
	}

	public static Command create ( GraphObject target, FieldDefinition2 newGroupingField,
														int groupCondition, boolean insertFirst ) throws com.dranetor.reports.common.ReportException
	{
		if ( target == null || newGroupingField == null )
				throw new InvalidCommandException();
			ChartValidator.checkGroupCondition( groupCondition );
			// create a new Command and check to see if its's valid.
			AddChartGroupCommand command = new AddChartGroupCommand( target.getReportDocument(), target, 
										newGroupingField, groupCondition, insertFirst );
			// Throws here if the chart is not a valid target, so no invalid command is returned.
			command.validateTarget( );
		return command;
	}


	public void validateTarget() throws com.dranetor.reports.common.InvalidArgumentException
	{
		GraphObject targetObject = (GraphObject) this.getTarget();
		ChartValidator.checkCrossTabGrid( targetObject );
		ChartValidator.checkSingleGroup( targetObject );
	}

	protected void prepareChanges()
		throws CrystalException
	{
		this.previousState = chartStyle().isSeriesInColumns();
		super.prepareChanges();
	}

	protected void revertChanges()
		throws CrystalException
	{
		super.revertChanges();
		chartStyle().setSeriesInColumns( previousState );
	}


	protected final void applyChanges() throws CrystalException 
	{
		// Validates the target again at apply time, so a target that changed since create fails
		// here too.
		this.validateTarget();

		// add the new group to the GroupDefinition2 object.
		GroupDefinition2 groupDef = (GroupDefinition2) ( (GraphObject) this.getTarget() ).getGraphData().getGroupDefinitions();
		ReadContext readContext = this.getReportModel().getReadContext();
		FieldDefinition2 foundField = null;
		if ( this.groupingField != null )
		{
			// A reference that no longer resolves is passed on as whatever resolve returns.
			foundField = this.groupingField.resolve( readContext );
		}
		GroupOptions2 newOpt = new GroupOptions2( this.getReportModel(), foundField, this.groupIndex, FieldKind.ASCENDING );

		if ( this.insertFirst )
		{
			applyInsertFirst( groupDef, newOpt );
		}
		else
		{
			applyAppend( groupDef, newOpt );
		}
	}

	private void applyInsertFirst( GroupDefinition2 groupDef, GroupOptions2 newOpt )
	{
		// The first condition on an empty chart puts the series in columns; any later one turns
		// the flag off.
		if ( groupDef.getConditionCount() == 0 )
		{
			this.chartStyle().setSeriesInColumns( true );
		}
		else
		{
			this.chartStyle().setSeriesInColumns( false );
		}

		groupDef.addGroupDefinition( newOpt );
	}

	private void applyAppend( GroupDefinition2 groupDef, GroupOptions2 newOpt )
	{
		// Appending always turns series-in-columns off, whether or not conditions exist.
		this.chartStyle().setSeriesInColumns( false );

		if ( groupDef.getConditionCount() == 0 )
		{
			groupDef.addGroupDefinition( newOpt );
		}
		else
		{
			// copy the old first group (the clear resets it), clear the groups, add the new one
			// first and then reinsert the old first one after it.
			GroupOptions2 oldCondn = new GroupOptions2( (GroupOptions2) groupDef.getGroupDefinition( 0 ) );
			groupDef.clearGroupDefinitions();
			groupDef.addGroupDefinition( newOpt );
			groupDef.addGroupDefinition( oldCondn );
		}
	}

	private ChartStyle2 chartStyle()
	{
		// Looked up from the target on each call, so it always reflects the target's current graph
		// data.
		return ((GraphObject)this.getTarget()).getGraphData().getChartStyle();
	}
}
