package com.dranetor.reports.totaller.crosstab;


public class HeaderInfo {

	public HeaderInfo(int arg0, int arg1, String arg2, String arg3, String arg4, Object arg5, Object arg6)
	{
		this.intArg = arg0;
		this.intArg = arg1;
		this.stringArg = arg2;
		this.stringArg = arg3;
		this.stringArg = arg4;
		this.objectArg = arg5;
		this.objectArg = arg6;
	}

	private int intArg;
	private String stringArg;
	private Object objectArg;
}
