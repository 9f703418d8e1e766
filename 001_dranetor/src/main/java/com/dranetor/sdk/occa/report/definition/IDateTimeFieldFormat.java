package com.dranetor.sdk.occa.report.definition;

public interface IDateTimeFieldFormat {
	void setDateTimeOrder(DateTimeOrder dateTimeOrder);
}
