package com.dranetor.sdk.occa.report.definition;

public interface ITimeFieldFormat {
	void setAMString(String name);
	void setPMString(String name);
}
