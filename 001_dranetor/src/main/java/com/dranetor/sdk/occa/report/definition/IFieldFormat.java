package com.dranetor.sdk.occa.report.definition;

public interface IFieldFormat {
	IDateTimeFieldFormat getDateTimeFormat();
	INumericFieldFormat getNumericFormat();
	ITimeFieldFormat getTimeFormat();

	Object getCommonFormat();

	Object getBooleanFormat();

	Object getStringFormat();

	Object getDateFormat();
}
