package com.dranetor.reports.totaller.crosstab;

import com.dranetor.reports.common.value.FieldValue;

public class AxisSpec {

	public AxisSpec(int arg0, int arg1, String arg2, String arg3, String arg4, FieldValue arg5, FieldValue arg6)
	{
		this.intArg = arg0;
		this.intArg = arg1;
		this.stringArg = arg2;
		this.stringArg = arg3;
		this.stringArg = arg4;
		this.fieldValueArg = arg5;
		this.fieldValueArg = arg6;
	}

	private int intArg;
	private String stringArg;
	private FieldValue fieldValueArg;
}
