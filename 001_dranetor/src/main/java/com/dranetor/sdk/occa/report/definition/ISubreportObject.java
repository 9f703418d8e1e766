package com.dranetor.sdk.occa.report.definition;

public interface ISubreportObject extends IReportObject {
	String getSubreportName();
}
