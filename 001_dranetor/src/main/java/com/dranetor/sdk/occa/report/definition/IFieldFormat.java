/*
 * Holds the parts of a field's format, one per kind of value.
 */
package com.dranetor.sdk.occa.report.definition;

public interface IFieldFormat {
	IDateTimeFieldFormat getDateTimeFormat();
	INumericFieldFormat getNumericFormat();
	ITimeFieldFormat getTimeFormat();

	/**
	 * The common, boolean, string and date parts are read as Object but set through typed
	 * interfaces, so callers cast what they read.
	 */
	Object getCommonFormat();

	Object getBooleanFormat();

	Object getStringFormat();

	Object getDateFormat();

	void setNumericFormat(INumericFieldFormat numericFormat);

	void setTimeFormat(ITimeFieldFormat timeFormat);

	void setDateTimeFormat(IDateTimeFieldFormat dateTimeFormat);

	void setDateFormat(IDateFieldFormat dateFormat);

	void setBooleanFormat(IBooleanFieldFormat booleanFormat);

	void setStringFormat(IStringFieldFormat stringFormat);

	void setCommonFormat(ICommonFieldFormat commonFormat);
}
