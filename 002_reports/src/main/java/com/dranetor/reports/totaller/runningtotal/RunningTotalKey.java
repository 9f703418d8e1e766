package com.dranetor.reports.totaller.runningtotal;

import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.RunningTotalField;

/** What a running total sums: the running total field, the field summarized and an optional second field. */
public class RunningTotalKey {
	public RunningTotalKey(RunningTotalField runningTotal, FieldDefinition2 summarizedField, FieldDefinition2 secondaryField)
	{
		this.runningTotal = runningTotal;
		this.summarizedField = summarizedField;
		this.secondaryField = secondaryField;
	}


	public RunningTotalField getRunningTotal()
	{
		return runningTotal;
	}

	public FieldDefinition2 getSummarizedField()
	{
		return summarizedField;
	}

	public FieldDefinition2 getSecondaryField()
	{
		return secondaryField;
	}

	private RunningTotalField runningTotal;
	private FieldDefinition2 summarizedField;
	private FieldDefinition2 secondaryField;
}
