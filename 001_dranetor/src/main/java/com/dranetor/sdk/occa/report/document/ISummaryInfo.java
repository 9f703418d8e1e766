package com.dranetor.sdk.occa.report.document;

public interface ISummaryInfo {
	String getTitle();
}
