package com.dranetor.reports.totaller.data;


public class FieldSummary {

	// CrosstabLayout.java:169 if (this.getField(i).getField().equals(summaryField)) {
	public Object getField()
	{
		return field;
	}

	private Object field;
}
