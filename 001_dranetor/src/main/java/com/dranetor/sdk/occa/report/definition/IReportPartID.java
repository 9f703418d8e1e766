package com.dranetor.sdk.occa.report.definition;

public interface IReportPartID {
	String getDataContext();
	String getName();
}
